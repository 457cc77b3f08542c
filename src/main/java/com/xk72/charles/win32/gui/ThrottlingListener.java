/*
 * Passes the Boolean new value of each event to a j item. It checks no property name, because
 * TrayIconManager registers it only for "throttling".
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ThrottlingListener implements PropertyChangeListener {
  // instance variables

  private j menuItem;

  // constructors

  ThrottlingListener(j item) {
    menuItem = item;
  }

  // PropertyChangeListener

  public final void propertyChange(PropertyChangeEvent pchangeevent) {
    boolean flag = ((Boolean)pchangeevent.getNewValue()).booleanValue();

    menuItem.a(flag);
  }
}
