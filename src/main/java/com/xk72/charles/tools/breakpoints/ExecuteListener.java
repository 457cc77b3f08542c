/*
 * Handles the Execute button by calling the owning panel's private execute through access$200,
 * which releases the breakpoint once its editor can close.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteListener
  implements ActionListener
{
  private BreakpointViewPanel owner;

  ExecuteListener(BreakpointViewPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    BreakpointViewPanel.access$200(owner);
  }
}
