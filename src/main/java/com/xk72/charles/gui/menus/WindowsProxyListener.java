/*
 * Reacts to the Windows proxy checkbox: selecting it asks SystemProxies to enable the Windows
 * proxy and reports inactive proxies if that returns false, and deselecting calls
 * Win32ProxyManager.restoreProxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.SystemProxies;
import com.xk72.charles.win32.Win32ProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * For the windows proxy menu item in the main proxy menu
 */
final class WindowsProxyListener implements ItemListener
{
  private ProxyMenu proxyMenu;

  WindowsProxyListener(ProxyMenu proxyMenu1)
  {
  }

  public final void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      if (!SystemProxies.enableWindowsProxy()) {
        ProxyMenu.reportInactiveProxies();
      }
    } else {
      Win32ProxyManager.restoreProxy();
    }
  }
}
