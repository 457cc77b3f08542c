package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the check mark when a proxy setting (Firefox, Windows or macOS) is turned on or off
 * elsewhere, with the item listener taken off meanwhile so the proxy is not switched again.
 */
final class FirefoxProxyChangeListener implements PropertyChangeListener
{
  private ProxyMenu proxyMenu;
  private JCheckBoxMenuItem item;
  private ItemListener itemListener;

  FirefoxProxyChangeListener(ProxyMenu proxyMenu, JCheckBoxMenuItem item, ItemListener itemListener)
  {
    this.proxyMenu = proxyMenu;
    this.item = item;
    this.itemListener = itemListener;
  }

  public final void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getNewValue() instanceof Boolean) {
      item.removeItemListener(itemListener);
      item.setSelected(((Boolean)evt.getNewValue()).booleanValue());
      item.addItemListener(itemListener);
    }
  }
}
