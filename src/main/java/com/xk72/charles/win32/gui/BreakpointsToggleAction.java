/*
 * Flips the breakpoints tool between active and inactive when fired, then passes the tool's state,
 * read again after the change, to the held j item.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsToggleAction implements ActionListener {
  private BreakpointsTool tool;
  private j menuItem;

  BreakpointsToggleAction(BreakpointsTool breakpointstool, j item) {
    tool = breakpointstool;
    menuItem = item;
  }

  public final void actionPerformed(ActionEvent actionevent) {
    tool.activate(!tool.isActive());
    menuItem.a(tool.isActive());
  }
}
