/*
 * Settings panel for Port Forwarding: a mode switch for the configuration's active flag, and an
 * add/remove table of rules edited through the form panel. The constructor reads the configuration
 * once. save() writes the switch state and the table's rows back, then calls tool.update(), which
 * stops any running forwards and starts them again from the new settings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.ToolModePanel;

class PortForwardingTool$MySettingsPanel extends SettingsPanel {
  final PortForwardingTool tool;
  private ToolModePanel modePanel;
  private PortForwardingTool$MySettingsPanel$PortForwardingTableModel tableModel;

  public PortForwardingTool$MySettingsPanel(PortForwardingTool tool, String name) {
    super(name);
    this.tool = tool;
    setHelp(ctx.getBundle().getString("tools.PortForwarding.help"));

    PortForwardingTool$PortForwardingConfiguration config = tool.getPortForwardingConfiguration();
    modePanel = new ToolModePanel(getTitle(), 1);
    // Starts from the saved flag, not from whether forwards are running right now.
    modePanel.setEnabled(config.isActive());

    // The table edits copies; they reach the configuration only in save().
    tableModel = new PortForwardingTool$MySettingsPanel$PortForwardingTableModel(config.getPortForwardings());
    AddRemoveTableHelper table = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel), new PortForwardingTableSetup(this, tool));
    // Rows are edited through the form panel, which writes into the row objects themselves.
    table.setEditor(new PortForwardingTool$MySettingsPanel$PortForwardingFormPanel(this));

    setLayout(FormUtils.createWideLayout());
    add(FormUtils.createWrappedTextArea(ctx.getBundle().getString("tools.PortForwarding.blurb")));
    add(modePanel.getComponent());
    add(table.getPanel());
    modePanel.tether(table);
  }

  public boolean save() {
    PortForwardingTool$PortForwardingConfiguration config = tool.getPortForwardingConfiguration();
    config.setActive(modePanel.isEnabled());
    // The rows are already clones, so the configuration takes them as its new list.
    config.setPortForwardings(tableModel.getRows());
    // Restarts every forward, even when nothing changed.
    tool.update();
    return true;
  }
}
