/*
 * Renders a table cell with the default renderer's text and colours, adding a tree-style icon when
 * the value is a Transaction.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.IconMap;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Called first so text, colours and border are set before the icon is chosen.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof Transaction) {
            Transaction transaction = (Transaction) value;

            String iconName = IconMap.transactionIcon(transaction);
            if (iconName != null) {
                setIcon(IconCache.loadIcon(iconName, "tree"));
            } else {
                // Falls back to the generic icon when IconMap gives no name for this transaction.
                setIcon(IconCache.loadIcon("generic", "tree"));
            }

        } else {
            // The renderer is reused across cells, so the icon is cleared or a previous
            // transaction's icon would stay on plain values.
            setIcon(null);
        }

        return this;
    }
}
