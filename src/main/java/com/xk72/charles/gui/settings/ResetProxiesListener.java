/*
 * Resets the proxy settings form to defaults. It loads a freshly built ProxyConfiguration into the
 * proxies panel, lets the SSL panel recompute its mode from another new configuration, and
 * reconfigures the Windows, macOS and Firefox panels from new IntegrationConfiguration objects.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetProxiesListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    ResetProxiesListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel firefoxConfig) {
        this.proxiesPanel = proxiesPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.loadConfiguration(new ProxyConfiguration());
        // Each call gets its own new object, so no two panels share a configuration instance.
        proxiesPanel.proxySettingsPanel.sslPanel.updateModeEnabled(new ProxyConfiguration());
        // The same true flag goes to every integration panel's configure call.
        proxiesPanel.proxySettingsPanel.windowsPanel.configure(new ProxyConfiguration$IntegrationConfiguration(),true);
        proxiesPanel.proxySettingsPanel.macOSXPanel.configure(new ProxyConfiguration$IntegrationConfiguration(),true);
        proxiesPanel.proxySettingsPanel.mozillaFirefoxPanel.configure(new ProxyConfiguration$IntegrationConfiguration(),true);
    }
}
