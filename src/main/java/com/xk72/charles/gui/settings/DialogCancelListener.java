/*
 * Action listener that closes the settings dialog through closeDialog without calling save on it.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener implements ActionListener {
    private SettingsDialog settingsDialog;

    DialogCancelListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        settingsDialog.closeDialog();
    }
}
