/*
 * Base for settings tabs that point a browser or the OS at this proxy. It builds four check boxes
 * labelled with the given name, fills them from an integration configuration plus an enabled state
 * the caller supplies, and writes them back on save. Subclasses call init from their constructor
 * before adding their own controls. Both updateForm and save read the SOCKS checkbox on the owning
 * panel's proxies tab, so that tab must already exist.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

abstract
class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel
{
    protected JCheckBox proxyEnabled;

    protected JCheckBox useHTTPProxy;

    protected JCheckBox useSOCKSProxy;

    protected JCheckBox enableProxyAtStartup;

    final ProxySettingsPanel proxySettingsPanel;
    public ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel proxysettingspanel, String s) {
        super(s);
        proxySettingsPanel = proxysettingspanel;
        proxyEnabled = new JCheckBox("Enable " + s + " Proxy");
        useHTTPProxy = new JCheckBox("Use HTTP Proxy");
        useSOCKSProxy = new JCheckBox("Use SOCKS Proxy");
        enableProxyAtStartup = new JCheckBox("Enable " + s + " Proxy at startup");
    }

    /**
     * The listener is added only after configure has set the boxes. This way the first setSelected
     * does not trigger the parent's updateForms while the parent's later panel fields are still
     * null.
     */
    protected void init(ProxyConfiguration$IntegrationConfiguration integrationconfiguration, boolean flag) {
        configure(integrationconfiguration, flag);
        proxyEnabled.addItemListener(proxySettingsPanel);
        setLayout(FormUtils.createMigLayout(null, false, false));
        add(proxyEnabled);
        add(useHTTPProxy, "gap i");
        add(useSOCKSProxy, "gap i");
        add(enableProxyAtStartup);
    }

    /**
     * The enabled state comes from the flag rather than from the configuration, so callers pass
     * the live system state.
     */
    protected void configure(ProxyConfiguration$IntegrationConfiguration integrationconfiguration, boolean flag) {
        proxyEnabled.setSelected(flag);
        useHTTPProxy.setSelected(integrationconfiguration.isUseHTTP());
        useSOCKSProxy.setSelected(integrationconfiguration.isUseSOCKS());
        enableProxyAtStartup.setSelected(integrationconfiguration.isEnableAtStartup());
    }

    protected boolean save(ProxyConfiguration$IntegrationConfiguration integrationconfiguration) {
        integrationconfiguration.setUseHTTP(useHTTPProxy.isSelected());
        integrationconfiguration.setUseSOCKS(useSOCKSProxy.isSelected());
        boolean flag;
        // For example, if the integration has SOCKS checked but the proxies tab has SOCKS
        // disabled, the stored result is useSOCKS false and useHTTP true.
        if(!(flag = proxySettingsPanel.proxiesPanel.enableSOCKSProxy.isSelected()) && integrationconfiguration.isUseSOCKS())
        {
            // SOCKS is disabled, fall back to HTTP
            integrationconfiguration.setUseSOCKS(false);
            integrationconfiguration.setUseHTTP(true);
        }
        integrationconfiguration.setEnableAtStartup(enableProxyAtStartup.isSelected());
        // The enabled state is not stored here; subclasses use it to choose between applying and
        // restoring the proxy.
        return proxyEnabled.isSelected();
    }

    public void updateForm() {
        useHTTPProxy.setEnabled(proxyEnabled.isSelected());
        // The startup box is never disabled. The SOCKS box needs both this integration and the
        // global SOCKS proxy to be enabled.
        useSOCKSProxy.setEnabled(proxyEnabled.isSelected() && proxySettingsPanel.proxiesPanel.enableSOCKSProxy.isSelected());
    }
}
