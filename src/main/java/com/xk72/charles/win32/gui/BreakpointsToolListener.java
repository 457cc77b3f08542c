/*
 * Copies activation events of a CharlesTool onto a j item: true on activation and false on
 * deactivation, whichever tool fired.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

final class BreakpointsToolListener implements ToolListener {
  private j menuItem;

  BreakpointsToolListener(j item) {
    menuItem = item;
  }

  public final void toolActivated(CharlesTool charlestool) {
    menuItem.a(true);
  }

  public final void toolDeactivated(CharlesTool charlestool) {
    menuItem.a(false);
  }
}
