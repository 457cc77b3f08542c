/*
 * Settings page for the Breakpoints tool. afterModePanel builds the breakpoint table from the
 * tool's configuration, wrapped in an add/remove helper whose editor is the breakpoint form. save
 * puts the table rows into the configuration, runs the base save, then calls tool.update.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

@SuppressWarnings("serial")
class BreakpointsTool$MySettingsPanel extends EnabledToolSettingsPanel {
  private BreakpointsTool tool;
  private BreakpointsTool$MySettingsPanel$BreakpointTableModel tableModel;

  public BreakpointsTool$MySettingsPanel(BreakpointsTool tool, String name) {
    super(name, CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.blurb"));
    // getConfiguration dereferences tool, so tool is assigned before init() runs.
    this.tool = tool;
    setHelp(ctx.getBundle().getString("tools.Breakpoints.help"));
    init();
  }

  protected EnabledToolConfiguration getConfiguration() {
    return (BreakpointsTool$BreakpointsConfiguration) tool.getConfiguration();
  }

  protected void afterModePanel() {
    BreakpointsTool$BreakpointsConfiguration configuration = (BreakpointsTool$BreakpointsConfiguration) getConfiguration();
    tableModel = new BreakpointsTool$MySettingsPanel$BreakpointTableModel(configuration.getBreakpoints());
    // The table model is wrapped in an EnabledColumnTableModel before the helper gets it, and rows
    // are edited through the form panel set below.
    AddRemoveTableHelper helper = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel));
    helper.setEditor(new BreakpointsTool$MySettingsPanel$BreakpointFormPanel(this));
    add(helper.getPanel());
    pMode.tether(helper);
  }

  public boolean save() {
    BreakpointsTool$BreakpointsConfiguration configuration = (BreakpointsTool$BreakpointsConfiguration) getConfiguration();
    // The table's rows, which are the edited clones, become the configuration's breakpoint list.
    configuration.setBreakpoints(tableModel.getRows());
    super.save();
    // tool.update comes last, after both the breakpoint list and the base settings have been
    // stored.
    tool.update();
    return true;
  }
}
