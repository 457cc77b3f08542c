/*
 * Table model over a rewrite set's rules, with three columns: the active flag, the rule type's
 * name and the rule object itself. The list passed in becomes the model's rows. Only the active
 * column is editable; toggling it sets the rule's flag, marks the model dirty and notifies
 * listeners for that cell.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.List;

/**
 * The set's own rule list, so rule changes land directly in the set. Columns: active, type, rule.
 */
class RewriteSetPanel$RewriteRulesTableModel extends AbstractRowsTableModel {

    public RewriteSetPanel$RewriteRulesTableModel(RewriteSetPanel panel, List rules) {
        super(rules);
    }

    public RewriteRule getRuleAt(int row) {
        return (RewriteRule) rows.get(row);
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int row, int column) {
        RewriteRule rule = getRuleAt(row);
        switch (column) {
            case 0:
                return Boolean.valueOf(rule.isActive());
            case 1:
                // A rule whose type is outside 1..10 shows an empty type cell, because
                // getRuleTypeName returns null.
                return RewriteRule.getRuleTypeName(rule.getRuleType());
            case 2:
                // Returns the rule object itself; a default cell renderer displays it through
                // toString, giving the summary text.
                return rule;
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
        if (column == 0) {
            // The cast assumes a Boolean, which is what the Boolean column class leads the table's
            // check-box editor to supply. setDirty flags the change, and fireTableCellUpdated
            // tells listeners about that one cell.
            getRuleAt(row).setActive(((Boolean) value).booleanValue());
            setDirty();
            fireTableCellUpdated(row, column);
        }
    }

    public Object newRow() {
        return new RewriteRule();
    }
}
