/*
 * Settings page with checkboxes for the startup configuration's new-session, throttling and
 * check-updates flags. The constructor loads each box from the StartupConfiguration held by the
 * context, and save writes the current selections back to that object. save always returns true,
 * so it never stops SettingsDialog's save, and writing the configuration out is left to that
 * dialog. main shows the page alone through test().
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

public class StartupSettingsPanel extends SettingsPanel {
  private JCheckBox bNewSession = new JCheckBox("Create New Session");
  private JCheckBox bThrottling = new JCheckBox("Start Throttling");
  private JCheckBox bCheckUpdates = new JCheckBox("Check for Updates");

  public StartupSettingsPanel() {
    super("Startup");

    StartupConfiguration startupConfig = ctx.getConfiguration().getStartupConfiguration();

    bNewSession.setSelected(startupConfig.isNewSession());
    bThrottling.setSelected(startupConfig.isThrottling());
    bCheckUpdates.setSelected(startupConfig.isCheckUpdates());

    setLayout(FormUtils.createMigLayout(null, false, false));
    add(bNewSession);
    add(bThrottling);
    add(bCheckUpdates);
  }

  public static void main(String[] args) {
    new StartupSettingsPanel().test();
  }

  public boolean save() {
    StartupConfiguration startupConfiguration = ctx.getConfiguration().getStartupConfiguration();

    startupConfiguration.setNewSession(bNewSession.isSelected());
    startupConfiguration.setThrottling(bThrottling.isSelected());
    startupConfiguration.setCheckUpdates(bCheckUpdates.isSelected());

    return true;
  }
}
