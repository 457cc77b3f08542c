package com.xk72.charles.gui.menus;

import com.xk72.charles.SystemProxies;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * For the Mac OS X proxy menu item in the main proxy menu
 */
final class MacOsProxyListener implements ItemListener
{
  private ProxyMenu proxyMenu;

  MacOsProxyListener(ProxyMenu proxyMenu1)
  {
  }

  public final void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // Enabling can fail when the proxy servers it needs are inactive; the user is then told to
      // check the proxy settings.
      if (!SystemProxies.enableMacOSXProxy()) {
        ProxyMenu.reportInactiveProxies();
      }
    } else {
      // Deselecting puts back the previous Mac OS X proxy settings.
      MacOSXIntegrationFactory.getInstance().restoreProxies();
    }
  }
}
