/*
 * Enables the help button only while the selected tab's settings panel returns non-null help, and
 * reads the dialog's tab pane again on each change event.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonStateListener implements ChangeListener {
    private JButton helpButton;
    private SettingsDialog settingsDialog;

    HelpButtonStateListener(SettingsDialog settingsDialog, JButton helpButton) {
        this.settingsDialog = settingsDialog;
        this.helpButton = helpButton;
    }

    public final void stateChanged(ChangeEvent e) {
        // Every tab component must be a SettingsPanel, because any other component makes this cast
        // throw ClassCastException.
        SettingsPanel csp = (SettingsPanel) settingsDialog.tabPane.getSelectedComponent();
        helpButton.setEnabled(csp.getHelp() != null);
    }
}
