/*
 * Item listener that reruns the SSL panel's updateForm on every item event, both selection and
 * deselection.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SslPanelItemListener implements ItemListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$SSLPanel sslPanel;

    SslPanelItemListener(ProxySettingsPanel$SSLPanel sslPanel, ProxySettingsPanel firefoxConfig) {
        this.sslPanel = sslPanel;
    }

    public final void itemStateChanged(ItemEvent e) {
        sslPanel.updateForm();
    }
}
