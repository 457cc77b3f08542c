/*
 * Turns SOCKS proxying off in the proxies panel by clearing the enableSOCKSProxy checkbox and
 * switching the Windows, macOS and Firefox panels to their HTTP proxy choice, so all three follow
 * the checkbox.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableSocksListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    DisableSocksListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel firefoxConfig) {
        this.proxiesPanel = proxiesPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.enableSOCKSProxy.setSelected(false);
        // The static selectHttpProxy helper is applied once to each integration panel, in the same
        // order that EnableSocksListener uses for selectSocksProxy.
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(proxiesPanel.proxySettingsPanel.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(proxiesPanel.proxySettingsPanel.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(proxiesPanel.proxySettingsPanel.mozillaFirefoxPanel);
    }
}
