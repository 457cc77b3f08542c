/*
 * Forwards changes of an "enabled" property to a j item and ignores events for any other property
 * name.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FirefoxProxyListener implements PropertyChangeListener {
  // instance variables

  private j menuItem;

  // constructors

  FirefoxProxyListener(j item) {
    menuItem = item;
  }

  // PropertyChangeListener

  public final void propertyChange(PropertyChangeEvent pchangeevent) {
    String prop = pchangeevent.getPropertyName();

    if (prop.equals("enabled")) {
      // The new value must be a Boolean, because a null or other type throws from the cast or
      // unboxing.
      menuItem.a(((Boolean)pchangeevent.getNewValue()).booleanValue());
    }
  }
}
