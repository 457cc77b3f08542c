/*
 * Handles the Cancel button: it flags the viewed breakpoint as cancelled and finished, and then
 * wakes the proxy thread, which sends the message on without applying edits.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener
  implements ActionListener
{
  private BreakpointViewPanel owner;

  CancelListener(BreakpointViewPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    Breakpoint breakpoint;

    if ((breakpoint = (Breakpoint)owner.getCurrentView()) != null)
    {
      // notifyAll must run while holding the breakpoint's monitor, the same one awaitBreakpoint
      // waits on.
      synchronized (breakpoint)
      {
        breakpoint.setCancelled(true);
        breakpoint.finish(true);
        breakpoint.notifyAll();
      }
    }
  }
}
