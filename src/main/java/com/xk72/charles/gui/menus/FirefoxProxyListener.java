/*
 * Reacts to the Firefox proxy checkbox: selecting it asks SystemProxies to enable the Firefox
 * proxy and reports inactive proxies if that call returns false, and deselecting calls
 * FirefoxProxy.restoreProxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.SystemProxies;
import com.xk72.charles.firefox.FirefoxProxy;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * For the mozilla firefox proxy menu item in the main proxy menu
 */
final class FirefoxProxyListener implements ItemListener
{
  private ProxyMenu proxyMenu;

  FirefoxProxyListener(ProxyMenu proxyMenu1)
  {
  }

  public final void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      if (!SystemProxies.enableFirefoxProxy(true)) {
        ProxyMenu.reportInactiveProxies();
      }
    } else {
      FirefoxProxy.restoreProxy();
    }
  }
}
