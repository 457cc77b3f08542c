/*
 * Watches one column's width on a MemoryJTable. While the table's resizingColumns flag is set, it
 * copies the new width into the preferred width and saves it, creating the column states first
 * when none exist.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

final class MemoryJTableColumnWidthListener implements PropertyChangeListener {

    private TableColumn column;
    private MemoryJTable table;

    MemoryJTableColumnWidthListener(MemoryJTable table, TableColumn column) {
        this.table = table;
        this.column = column;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if (table.resizingColumns && e.getPropertyName().equals("width")) {
            if (table.columnStates == null) {
                table.initColumnStates();
            }
            column.setPreferredWidth(column.getWidth());
            table.saveColumnWidth(column);
        }
    }	
}
