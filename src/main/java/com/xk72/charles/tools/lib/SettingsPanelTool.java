package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.Action;

/**
 * A tool whose action opens its settings panel in a dialog.
 */
public abstract class SettingsPanelTool extends CharlesTool {
  protected Action action;

  public SettingsPanelTool(String name) {
    super(name);
  }

  /**
   * Applies the saved configuration, so a tool that was on when the program last ran starts on.
   */
  public void init() {
    update();
  }

  public abstract SettingsPanel getSettingsPanel();

  /**
   * Subclasses that supply a settings panel return true.
   */
  public boolean hasSettingsPanel() {
    return false;
  }

  public Action getAction() {
    // Created on first use and then reused, so every caller shares one action.
    if (this.action == null) {
      this.action = new ToolSettingsPanelAction(this);
    }
    return this.action;
  }
}
