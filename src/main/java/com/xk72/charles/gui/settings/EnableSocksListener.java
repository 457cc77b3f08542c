/*
 * Turns SOCKS proxying on in the proxies panel by ticking the enableSOCKSProxy checkbox and
 * switching the Windows, macOS and Firefox panels to their SOCKS proxy choice, so all three follow
 * the checkbox.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableSocksListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    EnableSocksListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel firefoxConfig) {
        this.proxiesPanel = proxiesPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.enableSOCKSProxy.setSelected(true);
        // The static selectSocksProxy helper is applied once to each integration panel, in the
        // same order that DisableSocksListener uses for selectHttpProxy.
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(proxiesPanel.proxySettingsPanel.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(proxiesPanel.proxySettingsPanel.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(proxiesPanel.proxySettingsPanel.mozillaFirefoxPanel);
    }
}
