/*
 * Toggles the Firefox proxy when fired: it enables it through SystemProxies and reports inactive
 * proxies if that fails, or restores the earlier setting when it is already enabled.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.menus.ProxyMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxProxyAction implements ActionListener {
  // instance variables

  private j menuItem;

  // constructors

  FirefoxProxyAction(j item) {
    menuItem = item;
  }

  // ActionListener

  public final void actionPerformed(ActionEvent actionevent) {
    if (!FirefoxProxy.isEnabled()) {
      if (!SystemProxies.enableFirefoxProxy(true)) {
        ProxyMenu.reportInactiveProxies();
      }
    } else {
      FirefoxProxy.restoreProxy();
    }

    // The state is read again instead of assumed, so a failed enable passes false.
    menuItem.a(FirefoxProxy.isEnabled());
  }
}
