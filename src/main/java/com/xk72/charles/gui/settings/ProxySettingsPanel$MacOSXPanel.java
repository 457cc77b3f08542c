/*
 * Integration tab for the macOS system proxy, shown only when that integration is available. Its
 * enabled box reflects the live OS proxy state, and saving pushes the proxy to the OS or restores
 * the previous proxies.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;

class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel
{
    final ProxySettingsPanel proxySettingsPanel;
    public ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel proxysettingspanel) {
        super(proxysettingspanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.macosx.name"));
        proxySettingsPanel = proxysettingspanel;
        // When the integration is unavailable, the enabled box starts unchecked, whatever the
        // saved configuration says.
        init(ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration(), MacOSXIntegrationFactory.isMacOSXAvailable() ? MacOSXIntegrationFactory.getInstance().isProxyEnabled() : false);
    }

    public boolean save()
    {
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        setHelp(ctx.getBundle().getString("settings.proxy.macosx.help"));
        boolean flag = save(proxyconfiguration.getMacOSXConfiguration());
        // The configuration is saved on every platform, but the OS is only touched when the
        // integration is available.
        if(MacOSXIntegrationFactory.isMacOSXAvailable())
            if(flag)
                SystemProxies.applyMacOSXProxy();
            else
                MacOSXIntegrationFactory.getInstance().restoreProxies();
        // The result is always true, even if nothing was applied.
        return true;
    }

}
