/*
 * Handles the Abort button: it marks the breakpoint shown in the owning panel as aborted and
 * finished, then wakes the proxy thread waiting on it.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AbortListener
  implements ActionListener
{
  private BreakpointViewPanel owner;

  AbortListener(BreakpointViewPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    Breakpoint breakpoint;

    if ((breakpoint = (Breakpoint)owner.getCurrentView()) != null)
    {
      // notifyAll needs this monitor, and it is the one that awaitBreakpoint waits on.
      synchronized (breakpoint)
      {
        breakpoint.setAborted(true);
        breakpoint.finish(true);
        breakpoint.notifyAll();
      }
    }
  }
}
