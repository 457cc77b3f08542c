package com.xk72.charles.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

/**
 * Keeps the Throttling check item in step with the proxy manager's "throttling" property.
 */
final class ThrottlingChangeListener implements PropertyChangeListener
{
  private ProxyMenu proxyMenu;
  private JMenuItem item;

  ThrottlingChangeListener(ProxyMenu proxyMenu, JMenuItem item)
  {
    this.proxyMenu = proxyMenu;
    this.item = item;
  }

  public final void propertyChange(PropertyChangeEvent evt)
  {
    item.setSelected(((Boolean)evt.getNewValue()).booleanValue());
  }
}
