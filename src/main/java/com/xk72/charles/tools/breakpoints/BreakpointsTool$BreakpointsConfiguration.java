/*
 * Adds a raw breakpoint list, starting empty, to the inherited tool configuration; the settings
 * panel's save replaces this list as a whole.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Breakpoints settings: the enabled flag and the list of BreakpointsTool$BreakpointsConfiguration$Breakpoint.
 */
public class BreakpointsTool$BreakpointsConfiguration extends AbstractEnabledToolConfiguration {
  private List breakpoints = new ArrayList();

  public List getBreakpoints() {
    return breakpoints;
  }

  /**
   * Stores the given list itself, so later changes to that list show here.
   */
  public void setBreakpoints(List breakpoints) {
    this.breakpoints = breakpoints;
  }
}
