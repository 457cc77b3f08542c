/*
 * Repaints a table's header whenever the property it is registered for changes, ignoring the event
 * contents; EnabledCellRenderer registers it for the table's enabled property.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

final class TableHeaderRepaintListener implements PropertyChangeListener {
  private JTable table;
  
  TableHeaderRepaintListener(JTable paramJTable) {
    this.table = paramJTable;
  }
  
  public final void propertyChange(PropertyChangeEvent paramPropertyChangeEvent) {
    this.table.getTableHeader().repaint();
  }
}
