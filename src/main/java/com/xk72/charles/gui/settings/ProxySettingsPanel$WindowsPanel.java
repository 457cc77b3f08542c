/*
 * Settings page for Windows system proxy integration. It takes its form and storage from the
 * integration base panel, then applies or restores the system proxy depending on what the base
 * save reports.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.win32.Win32ProxyManager;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
    final ProxySettingsPanel owner;

    public ProxySettingsPanel$WindowsPanel(ProxySettingsPanel panel) {
       super(panel, CharlesContext.getInstance().getBundle().getString("settings.proxy.windows.name"));
       this.owner = panel;

       setHelp(ctx.getBundle().getString("settings.proxy.windows.help"));
       // The base panel gets the stored Windows settings plus whether the Win32 proxy manager is
       // enabled.
       init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), Win32ProxyManager.isEnabled());
    }

    public boolean save() {
       boolean saved = save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration());
       // On a true result the system proxies are applied; otherwise the proxy is restored through
       // Win32ProxyManager.
       if (saved)
          SystemProxies.applyProxies();
       else
          Win32ProxyManager.restoreProxy();
       return true;
    }
}
