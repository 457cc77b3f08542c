/*
 * Table model for the settings panel's list of rewrite sets, with two columns: the active flag and
 * the set name. Only the active box is editable. Toggling it changes the copied set, marks the
 * model dirty and fires a cell update. New rows are active sets named "Untitled Set".
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are deep copies of the configured sets, so edits reach the configuration only on save.
 * Columns: active, name.
 */
class RewriteTool$MySettingsPanel$RewriteSetsTableModel extends AbstractRowsTableModel {

    public RewriteTool$MySettingsPanel$RewriteSetsTableModel(RewriteTool$MySettingsPanel panel, List sets) {
        super(new ArrayList(sets.size()));
        for (int i = 0; i < sets.size(); i++) {
            // Each element must be a RewriteSet or the cast throws ClassCastException. deepClone
            // is called on each set, and the clone is what the table edits.
            rows.add(((RewriteSet) sets.get(i)).deepClone());
        }
    }

    public RewriteSet getSetAt(int row) {
        return (RewriteSet) rows.get(row);
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        RewriteSet set = getSetAt(row);
        switch (column) {
            case 0:
                return Boolean.valueOf(set.isActive());
            case 1:
                // The name column is read-only here, because isCellEditable allows only column 0.
                return set.getName();
        }
        return null;
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    public void setValueAt(Object value, int row, int column) {
        // Only column 0 is written; calls for other columns do nothing, matching isCellEditable.
        if (column == 0) {
            getSetAt(row).setActive(((Boolean) value).booleanValue());
            setDirty();
            fireTableCellUpdated(row, column);
        }
    }

    public Object newRow() {
        // A fresh set is named and marked active here before it joins the rows.
        RewriteSet set = new RewriteSet();
        set.setName("Untitled Set");
        set.setActive(true);
        return set;
    }
}
