/*
 * Reacts to selection changes in the frame's sequence navigator. One selected breakpoint is passed
 * to the frame through access$400. Several selected, or an empty list, only clear the frame. A
 * null selection clears it and then selects the builder's first breakpoint when one exists.
 */
package com.xk72.charles.tools.breakpoints;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class BreakpointSelectionListener implements ChangeListener {
  private BreakpointsFrame frame;

  BreakpointSelectionListener(BreakpointsFrame frame) {
    this.frame = frame;
  }

  public final void stateChanged(ChangeEvent event) {
    List list;
    if ((list = this.frame.sequenceNav.getSelectedValues()) != null) {
      if (list.size() == 1) {
        Breakpoint breakpoint = (Breakpoint) list.get(0);
        BreakpointsFrame.access$400(this.frame, breakpoint);
      } else {
        this.frame.clear();
      }
    } else {
      this.frame.clear();

      // Nothing selected: fall back to the first breakpoint, if any
      if (!this.frame.builder.isEmpty()) {
        this.frame.sequenceNav.select(this.frame.builder.firstBreakpoint());
      }
    }
  }
}
