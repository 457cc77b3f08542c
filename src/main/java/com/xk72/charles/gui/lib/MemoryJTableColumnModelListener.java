/*
 * Persists column order for a MemoryJTable. Only columnMoved acts: it calls saveColumnStates when
 * a move actually changes position and the table's movingColumns flag is clear. Drag events that
 * report the same from and to index are ignored.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class MemoryJTableColumnModelListener implements TableColumnModelListener {

    private MemoryJTable table;

    MemoryJTableColumnModelListener(MemoryJTable table) {
        this.table = table;
    }

    public final void columnAdded(TableColumnModelEvent e) {
    }

    public final void columnMarginChanged(ChangeEvent changeevent) {
    }

    public final void columnMoved(TableColumnModelEvent tablecolumnmodelevent) {
        if ((tablecolumnmodelevent.getFromIndex() != tablecolumnmodelevent.getToIndex()) && !table.movingColumns) {
            table.saveColumnStates();
        } 
    }

    public final void columnRemoved(TableColumnModelEvent e) {
    }

    public final void columnSelectionChanged(ListSelectionEvent e) {
    }
}
