/*
 * Inverts the proxy manager's throttling flag when fired.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThrottlingToggleAction implements ActionListener {
  // instance variables

  private CharlesContext context;
  private j menuItem;

  // constructors

  ThrottlingToggleAction(CharlesContext charlescontext, j item) {
    context = charlescontext;
    menuItem = item;
  }

  // ActionListener

  public final void actionPerformed(ActionEvent actionevent) {
    context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
    // The flag is read back after it is set, so the j item gets the manager's state rather than an
    // assumed value.
    menuItem.a(context.getProxyManager().isThrottling());
  }
}
