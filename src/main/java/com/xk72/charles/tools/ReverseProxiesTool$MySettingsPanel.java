/*
 * Settings page for the reverse proxies tool. It builds an on/off mode panel and an add/remove
 * table over the configuration's proxy list, and uses the entry form as the table's row editor.
 * save copies the mode flag and the table rows back into the tool's configuration, then calls the
 * tool's update, which starts, restarts or stops the proxy session to match.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.ToolModePanel;

class ReverseProxiesTool$MySettingsPanel extends SettingsPanel
{
  final ReverseProxiesTool tool;
  private ToolModePanel modePanel;
  private ReverseProxiesTool$MySettingsPanel$ReverseProxyTableModel tableModel;

  public ReverseProxiesTool$MySettingsPanel(ReverseProxiesTool _tool, String name)
  {
    super(name);
    this.tool = _tool;
    setHelp(ctx.getBundle().getString("tools.ReverseProxies.help"));

    ReverseProxiesTool$ReverseProxiesConfiguration config = tool.getProxyConfiguration();

    modePanel = new ToolModePanel(getTitle(), 1);
    modePanel.setEnabled(config.isActive());

    // The model is filled from the configuration's current list, and rows go back into the
    // configuration only when save runs.
    tableModel = new ReverseProxiesTool$MySettingsPanel$ReverseProxyTableModel(this, config.getReverseProxies());
    AddRemoveTableHelper table = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel), new ReverseProxiesTableConfigurer(this, _tool));
    table.setEditor(new ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel(this, this));

    setLayout(FormUtils.createWideLayout());
    add(FormUtils.createWrappedTextArea(ctx.getBundle().getString("tools.ReverseProxies.blurb")));
    add(modePanel.getComponent());
    add(table.getPanel());

    modePanel.tether(table);
  }

  public boolean save()
  {
    ReverseProxiesTool$ReverseProxiesConfiguration config = tool.getProxyConfiguration();
    config.setActive(modePanel.isEnabled());
    config.setReverseProxies(tableModel.getRows());
    // Must come after both configuration changes, because update reads the active flag from the
    // configuration to decide whether to start or stop.
    tool.update();
    return true;
  }
}
