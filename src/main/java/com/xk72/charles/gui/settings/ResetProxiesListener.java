package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Resets the proxy form and all three browser integration panels to the defaults of a freshly
 * built configuration.
 */
final class ResetProxiesListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel.ProxiesPanel proxiesPanel;

    ResetProxiesListener(ProxySettingsPanel.ProxiesPanel proxiesPanel, ProxySettingsPanel firefoxConfig) {
        this.proxiesPanel = proxiesPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        ProxySettingsPanel.ProxiesPanel.access$300(proxiesPanel, new ProxyConfiguration());
        // Each panel gets its own new default configuration object, so none of them share an
        // instance.
        proxiesPanel.settingsPanel.sslPanel.updateModeEnabled(new ProxyConfiguration());
        proxiesPanel.settingsPanel.windowsPanel.configure(new ProxyConfiguration.IntegrationConfiguration(),true);
        proxiesPanel.settingsPanel.macOSXPanel.configure(new ProxyConfiguration.IntegrationConfiguration(),true);
        proxiesPanel.settingsPanel.mozillaFirefoxPanel.configure(new ProxyConfiguration.IntegrationConfiguration(),true);
    }
}
