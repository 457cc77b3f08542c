/*
 * Action listener that makes the remote control settings panel rerun updateAnonymousEnabled each
 * time the action fires.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {
    private RemoteControlSettingsPanel remoteControlSettingsPanel;

    RemoteControlActionListener(RemoteControlSettingsPanel remoteControlSettingsPanel) {
        this.remoteControlSettingsPanel = remoteControlSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        remoteControlSettingsPanel.updateAnonymousEnabled();
    }
}
