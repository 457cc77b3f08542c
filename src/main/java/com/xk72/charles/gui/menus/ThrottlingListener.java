/*
 * Turns proxy throttling on or off through the context's proxy manager as the throttling checkbox
 * is ticked or cleared.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * For the throttling menu item in the main proxy menu
 */
final class ThrottlingListener implements ItemListener
{
  private CharlesContext context;
  private ProxyMenu proxyMenu;

  ThrottlingListener(ProxyMenu proxyMenu1, CharlesContext context)
  {
    this.context = context;
  }

  public final void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // Skips the setter when throttling is already on, so a tick that only matches the current
      // state sets nothing again.
      if (!context.getProxyManager().isThrottling()) {
        context.getProxyManager().setThrottling(true);
      }
    } else {
      context.getProxyManager().setThrottling(false);
    }
  }
}
