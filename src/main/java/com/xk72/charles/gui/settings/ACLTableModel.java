/*
 * Wraps a list of IP ranges as table rows. Each cell shows a range's text form, and each edit is
 * parsed back into a range before it replaces the row.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.IPRange;

import java.util.List;

/**
 * One editable column of IP ranges; text that is not a valid range is refused with an error.
 */
class ACLTableModel extends AbstractRowsTableModel {
  private ACLSettingsPanel panel;

  ACLTableModel(ACLSettingsPanel panel, List ipRanges) {
    super(ipRanges);
    this.panel = panel;
  }

  public int getColumnCount() {
    return 1;
  }

  public String getColumnName(int column) {
    return "IP Range";
  }

  public Object getValueAt(int row, int column) {
    return getRowAt(row).toString();
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public void setValueAt(Object value, int row, int column) {
    try {
      // On a parse failure the row keeps its old range and only the error message is reported.
      setRowAt(row, IPRange.parse(value.toString()));
    } catch (IPRange.IPRangeFormatException e) {
      CharlesContext.getInstance().error(e.getMessage());
    }
  }

  /**
   * Rows added through the table start as a range built with no arguments.
   */
  public Object newRow() {
    return new IPRange();
  }
}
