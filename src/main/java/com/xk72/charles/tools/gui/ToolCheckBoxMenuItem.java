package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

/**
 * Menu item that runs a tool's action and shows whether the tool is active.
 */
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem implements ToolListener {
  private CharlesTool tool;

  public ToolCheckBoxMenuItem(CharlesTool tool, boolean useAccelerator) {
    // The item takes its text and behaviour from the tool's action.
    super(tool.getAction());
    this.tool = tool;
    if (useAccelerator) {
      setAccelerator(tool.getAccelerator());
    }
    setSelected(tool.isActive());
    // Keeps the check mark in step when the tool is switched on or off by other means.
    tool.addToolListener(this);
  }

  /**
   * Clicking toggles the check mark, but the action may only open a settings dialog, so the mark
   * is set back to the tool's state afterwards.
   */
  protected void fireActionPerformed(ActionEvent event) {
    super.fireActionPerformed(event);
    setSelected(this.tool.isActive());
  }

  public void toolActivated(CharlesTool tool) {
    setSelected(true);
  }

  public void toolDeactivated(CharlesTool tool) {
    setSelected(false);
  }
}
