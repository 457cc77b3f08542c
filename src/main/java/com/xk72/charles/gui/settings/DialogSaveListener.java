/*
 * Action listener that calls save(false) on the settings dialog, while the save-and-close listener
 * passes true instead.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogSaveListener implements ActionListener {
    private SettingsDialog settingsDialog;

    DialogSaveListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        settingsDialog.save(false);
    }
}
