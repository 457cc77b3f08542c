/*
 * Menu action for a tool. When the tool supplies a settings panel it opens, or re-shows, a
 * settings dialog over the focused frame. Otherwise it toggles the tool's activation.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToolSettingsPanelAction extends AbstractAction {
  private SettingsPanelTool tool;
  private SettingsDialog dialog;
  private boolean showApply;


  public ToolSettingsPanelAction(SettingsPanelTool tool) {
    this(tool, false);
  }


  public ToolSettingsPanelAction(SettingsPanelTool tool, boolean showApply) {
    // The label gains "..." when a settings panel exists, so a tool named "X" shows "X...".
    super(tool.hasSettingsPanel() ? new StringBuffer().append(tool.getName()).append("...").toString() : tool.getName());
    this.tool = tool;
    this.showApply = showApply;
  }


  public void actionPerformed(ActionEvent event) {
    SettingsPanel settingsPanel;
    if ((settingsPanel = this.tool.getSettingsPanel()) != null) {
      // A still-visible dialog is reused. A closed one is replaced with a new dialog around the
      // current panel.
      if (this.dialog == null || !this.dialog.isVisible()) {
        this.dialog = new SettingsDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append(this.tool.getName()).append(" Settings").toString(),
            settingsPanel);
        this.dialog.setShowApply(this.showApply);
      }

      this.dialog.setVisible(true);
    } else {
      // Without a settings panel, each invocation flips isActive through activate.
      this.tool.activate(!this.tool.isActive());
    }
  }
}
