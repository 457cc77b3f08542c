/*
 * Makes table cells and headers grey out along with their table. A wrapper renderer asks the
 * original renderer for its component, then sets that component's enabled state from the table.
 * The static helpers put the wrapper in place of a table's default renderer for one class, or of
 * its header renderer. The header helper also registers a listener that repaints the header when
 * the table's enabled property changes.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class EnabledCellRenderer implements TableCellRenderer {
  private TableCellRenderer delegate;
  
  private EnabledCellRenderer(TableCellRenderer paramTableCellRenderer) {
    this.delegate = paramTableCellRenderer;
  }
  
  public final Component getTableCellRendererComponent(JTable paramJTable, Object paramObject, boolean paramBoolean1, boolean paramBoolean2, int paramInt1, int paramInt2) {
    Component component = this.delegate.getTableCellRendererComponent(paramJTable, paramObject, paramBoolean1, paramBoolean2, paramInt1, paramInt2);
    // Set on every call, so the cell's look follows the table's state at paint time.
    component.setEnabled(paramJTable.isEnabled());
    return component;
  }
  
  public static void wrapDefaultRenderer(JTable paramJTable, Class paramClass) {
    TableCellRenderer tableCellRenderer = paramJTable.getDefaultRenderer(paramClass);
    // When the table has no renderer for that class, nothing is wrapped.
    if (tableCellRenderer != null) {
      EnabledCellRenderer enabledCellRenderer = new EnabledCellRenderer(tableCellRenderer);
      paramJTable.setDefaultRenderer(paramClass, enabledCellRenderer);
    } 
  }
  
  public static void wrapHeaderRenderer(JTable paramJTable) {
    if (paramJTable.getTableHeader() != null) {
      TableCellRenderer tableCellRenderer = paramJTable.getTableHeader().getDefaultRenderer();
      EnabledCellRenderer enabledCellRenderer = new EnabledCellRenderer(tableCellRenderer);
      paramJTable.getTableHeader().setDefaultRenderer(enabledCellRenderer);
      // Header cells are re-rendered only on repaint, so without this listener the header keeps
      // its old look after the table is enabled or disabled.
      paramJTable.addPropertyChangeListener("enabled", new TableHeaderRepaintListener(paramJTable));
    } 
  }
}
