package com.xk72.charles.gui.settings;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Modal dialog for one row's settings, opened from within another settings page. It does not save
 * the configuration itself: its change listeners take the edited value.
 */
public class SettingsDialog$SubSettingsDialog extends SettingsDialog {
  public SettingsDialog$SubSettingsDialog(Component parent, String title, SettingsPanel panel) {
    // The owner is the window containing the parent; a null parent gives an ownerless dialog.
    super(parent != null ? SwingUtilities.getWindowAncestor(parent) : null, title, panel);
    setSaveConfig(false);
    setModal(true);
  }
}
