/*
 * Window listener that terminates the JVM with exit status 0 as soon as the window it is
 * registered on has closed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SettingsPanelExitAdapter extends WindowAdapter {
    private SettingsPanel settingsPanel;

    SettingsPanelExitAdapter(SettingsPanel settingsPanel) {
    }

    public final void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
