/*
 * Action listener that asks the external proxy settings panel to rebuild its form state by calling
 * updateForm each time the action fires.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyUpdateListener implements ActionListener {
    private ExternalProxySettingsPanel externalProxySettingsPanel;

    ExternalProxyUpdateListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        this.externalProxySettingsPanel = externalProxySettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        externalProxySettingsPanel.updateForm();
    }
}
