/*
 * Tool that runs the configured forwards through a single PortForwardingSession. activate()
 * records the wanted state in the configuration, calls update() and saves the config. update()
 * stops the session if it is running, starts it again only when the configuration is active, and
 * fires the matching tool event. isActive reports the session's running state, which is not the
 * configuration flag.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SettingsPanelTool;

import java.io.IOException;

/**
 * Forwards TCP or UDP ports of this machine to another host, recording the traffic.
 */
public class PortForwardingTool extends SettingsPanelTool {
  private PortForwardingSession runner = new PortForwardingSession(this);

  public PortForwardingTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.PortForwarding.name"));
  }

  public boolean isActive() {
    return runner.isRunning();
  }

  public void activate(boolean activate) {
    PortForwardingTool$PortForwardingConfiguration config = getPortForwardingConfiguration();
    // Returns early when the flag already matches, so a repeated call neither restarts nor saves.
    if (config.isActive() == activate)
      return;
    config.setActive(activate);
    update();
    ctx.saveConfig();
  }

  /**
   * Stops any running forwards and starts them again from the configuration.
   */
  public void update() {
    // Stops first so the start below always begins from a stopped session.
    if (isActive()) {
      try {
        runner.stop();
      } catch (IOException e) {
        // A failed stop is only printed, and update goes on to start or deactivate anyway.
        e.printStackTrace();
      }
    }
    if (getPortForwardingConfiguration().isActive()) {
      runner.start();
      fireToolActivated();
    } else {
      fireToolDeactivated();
    }
  }

  protected final PortForwardingTool$PortForwardingConfiguration getPortForwardingConfiguration() {
    return (PortForwardingTool$PortForwardingConfiguration) getConfiguration();
  }

  protected Configuration newConfiguration() {
    return new PortForwardingTool$PortForwardingConfiguration();
  }

  public SettingsPanel getSettingsPanel() {
    return new PortForwardingTool$MySettingsPanel(this, getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }
}
