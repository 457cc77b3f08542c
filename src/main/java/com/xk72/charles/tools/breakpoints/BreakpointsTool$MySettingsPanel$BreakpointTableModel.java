/*
 * Backs the breakpoints table with clones of the configured breakpoints. Edits change the copies,
 * not the configured objects, until the settings panel saves the rows back. Four columns show
 * location, scheme and the request and response flags. newRow supplies a fresh breakpoint with
 * both flags on.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows are clones of the configured breakpoints. Columns: location, scheme, request, response.
 */
class BreakpointsTool$MySettingsPanel$BreakpointTableModel extends AbstractRowsTableModel {

  public BreakpointsTool$MySettingsPanel$BreakpointTableModel(List breakpoints) {
    super(new ArrayList(breakpoints.size()));
    for (Iterator it = breakpoints.iterator(); it.hasNext();) {
      // Each element must be a Breakpoint or the cast throws ClassCastException. Because the clone
      // is shallow, a row shares its Location object with the configured breakpoint.
      rows.add(((BreakpointsTool$BreakpointsConfiguration$Breakpoint) it.next()).clone());
    }
  }

  public int getColumnCount() {
    return 4;
  }

  public Object getValueAt(int row, int column) {
    BreakpointsTool$BreakpointsConfiguration$Breakpoint breakpoint = (BreakpointsTool$BreakpointsConfiguration$Breakpoint) rows.get(row);
    switch (column) {
      case 0:
        return breakpoint.getLocation();
      case 1:
        return breakpoint.getScheme();
      case 2:
        return Boolean.valueOf(breakpoint.isRequest());
      case 3:
        return Boolean.valueOf(breakpoint.isResponse());
    }
    // A column outside 0..3 yields null.
    return null;
  }

  public Class getColumnClass(int column) {
    // Columns 0 and 1 are typed String; columns 2 and 3 are Boolean, matching the Boolean values
    // getValueAt returns for the flags.
    return column < 2 ? String.class : Boolean.class;
  }

  public String getColumnName(int column) {
    switch (column) {
      case 0:
        return "Location";
      case 1:
        return "Scheme";
      case 2:
        return "Request";
      case 3:
        return "Response";
    }
    return null;
  }

  public Object newRow() {
    return new BreakpointsTool$BreakpointsConfiguration$Breakpoint();
  }
}
