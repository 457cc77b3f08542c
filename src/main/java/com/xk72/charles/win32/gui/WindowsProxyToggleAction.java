/*
 * Toggles the Windows system proxy when fired: it enables it through SystemProxies and reports
 * inactive proxies if that fails, or restores the earlier setting when it is already enabled.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.win32.Win32ProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowsProxyToggleAction implements ActionListener {
  // instance variables

  private j menuItem;

  // constructors

  WindowsProxyToggleAction(j item) {
    menuItem = item;
  }

  // ActionListener

  public final void actionPerformed(ActionEvent actionevent) {
    if (!Win32ProxyManager.isEnabled()) {
      if (!SystemProxies.enableWindowsProxy()) {
        ProxyMenu.reportInactiveProxies();
      }
    } else {
      Win32ProxyManager.restoreProxy();
    }

    // The state is read again instead of assumed, so a failed enable passes false.
    menuItem.a(Win32ProxyManager.isEnabled());
  }
}
