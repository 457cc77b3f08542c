/*
 * Tool that runs the reverse proxies. The configuration's active flag says whether they should
 * run, while isActive reports whether the session is actually running. activate stores a new flag,
 * calls update and then saves the configuration. update brings the session into line with the flag
 * and notifies listeners.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SettingsPanelTool;

import java.io.IOException;

public class ReverseProxiesTool extends SettingsPanelTool
{
  private ReverseProxySession runner = new ReverseProxySession(this);

  public ReverseProxiesTool()
  {
    super(CharlesContext.getInstance().getBundle().getString("tools.ReverseProxies.name"));
  }

  public boolean isActive()
  {
    return runner.isRunning();
  }

  public void activate(boolean _activate)
  {
    ReverseProxiesTool$ReverseProxiesConfiguration config = getProxyConfiguration();
    // Asking for the state already stored does nothing at all: no update, no listener event and no
    // save.
    if (config.isActive() == _activate)
      return;

    // Save the setting
    config.setActive(_activate);
    update();

    // Save the settings
    ctx.saveConfig();
  }

  public void update()
  {
    ReverseProxiesTool$ReverseProxiesConfiguration config = getProxyConfiguration();
    // An active flag always leads to a fresh start. A running session is first stopped and then
    // paused for one second before starting again, and a failed stop is only printed.
    if (config.isActive())
    {
      // If it's active, restart it
      if (isActive())
      {
        try { runner.stop(); } catch (IOException e) { e.printStackTrace(); }
        try { Thread.sleep(1000); } catch (InterruptedException ie) { }
      }
      runner.start();
      fireToolActivated();
    }
    else if (isActive())
    {
      // Turn it off
      try { runner.stop(); } catch (IOException e) { e.printStackTrace(); }

      // Listeners hear about deactivation whether or not a session was running.
      fireToolDeactivated();
    }
    else
    {
      // Not running, just report it as deactivated
      fireToolDeactivated();
    }
  }

  protected final ReverseProxiesTool$ReverseProxiesConfiguration getProxyConfiguration()
  {
    return (ReverseProxiesTool$ReverseProxiesConfiguration)getConfiguration();
  }

  protected Configuration newConfiguration()
  {
    return new ReverseProxiesTool$ReverseProxiesConfiguration();
  }

  public SettingsPanel getSettingsPanel()
  {
    // Each call builds a new settings page, which reads the current configuration.
    return new ReverseProxiesTool$MySettingsPanel(this, getName());
  }

  public boolean hasSettingsPanel()
  {
    return true;
  }
}
