/*
 * Action listener that calls save(true) on the settings dialog, while the plain save listener
 * passes false to the same method.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogSaveAndCloseListener implements ActionListener {
    private SettingsDialog settingsDialog;

    DialogSaveAndCloseListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        settingsDialog.save(true);
    }
}
