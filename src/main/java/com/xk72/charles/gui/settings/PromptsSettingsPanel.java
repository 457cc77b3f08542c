/*
 * Settings page with two check boxes: one for prompting to save sessions and one for warning
 * before a session is cleared. The constructor loads both flags from the user interface
 * configuration, and save writes them back.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

public class PromptsSettingsPanel extends SettingsPanel {
  private JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to Save Sessions");
  private JCheckBox bPromptToClearSessions = new JCheckBox("Warn when Clearing Session");

  public static void main(String[] args) {
    new PromptsSettingsPanel().test();
  }

  public PromptsSettingsPanel() {
    super("Warnings");

    UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
    bPromptToSaveSessions.setSelected(uiConfig.isPromptToSaveSessions());
    bPromptToClearSessions.setSelected(uiConfig.isPromptToClearSession());

    this.setLayout(FormUtils.createMigLayout(null, false, false));
    this.add(bPromptToSaveSessions);
    this.add(bPromptToClearSessions);
  }

  /**
   * Stores the current check box states directly into the configuration and always reports
   * success.
   */
  public boolean save() {
    UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
    uiConfig.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
    uiConfig.setPromptToClearSession(bPromptToClearSessions.isSelected());
    return true;
  }
}
