/*
 * Options tab holding the list of hosts and domains that browser and OS proxy settings should
 * bypass. The list is shown as text through ListTextUtils and parsed back on save, after which the
 * proxy state is re-applied.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class ProxySettingsPanel$OptionsPanel extends SettingsPanel
{
    private JTextArea bypassDomains = new JTextArea(3, 20);
    final ProxySettingsPanel proxySettingsPanel;
    public ProxySettingsPanel$OptionsPanel(ProxySettingsPanel proxysettingspanel) {
        super(CharlesContext.getInstance().getBundle().getString("settings.proxy.options.name"));
        proxySettingsPanel = proxysettingspanel;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.options.help"));
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        loadBypassDomains(proxyconfiguration);
        setLayout(FormUtils.createMigLayout(null, false, false));
        JPanel jpanel;
        (jpanel = new JPanel(FormUtils.createMigLayout(null, false, false))).setBorder(FormUtils.createTitledBorder("Bypass Proxies"));
        jpanel.add(new JLabel("Configure the browser or OS proxy settings to bypass Charles for the following Hosts & Domains:"));
        jpanel.add(bypassDomains);
        add(jpanel);
    }

    private void loadBypassDomains(ProxyConfiguration proxyconfiguration)
    {
        // The configuration's domain list is turned into editable text. On save, parseList
        // reverses this conversion.
        bypassDomains.setText(com.xk72.charles.gui.ListTextUtils.toText(proxyconfiguration.getBypassDomains()));
    }

    /**
     * Nothing is validated before saving.
     */
    public boolean preSave()
    {
        return true;
    }

    public boolean save()
    {
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        proxyconfiguration.setBypassDomains(com.xk72.charles.gui.ListTextUtils.parseList(bypassDomains.getText()));
        // Re-applying pushes the new bypass list to the system proxies, but only while the proxy
        // is running. The result is whether it is running.
        return ProxySettingsPanel.applyProxyState();
    }

}
