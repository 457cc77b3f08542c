package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the check mark when the proxy is turned on or off elsewhere, with the item listener taken
 * off meanwhile so the proxy is not switched again.
 */
final class MacOsProxyChangeListener implements PropertyChangeListener
{
  private ProxyMenu proxyMenu;
  private JCheckBoxMenuItem item;
  private ItemListener itemListener;

  MacOsProxyChangeListener(ProxyMenu proxyMenu, JCheckBoxMenuItem item, ItemListener itemListener)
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
