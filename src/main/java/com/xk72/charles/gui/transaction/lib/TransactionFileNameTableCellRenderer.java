/*
 * Renders a transaction cell with the parent's look but shows only the file name, with the full
 * transaction text as the tooltip.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Transaction cell showing the transaction's icon and file name rather than its whole URL.
 */
public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The parent sets icon, colours and default text first; the text is then replaced.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Transaction) {
            Transaction transaction = (Transaction) value;
            setText(transaction.getFileName());
            setToolTipText(transaction.toString());
        } else {
            // One renderer serves every cell, so a tooltip left by a transaction cell must be
            // cleared here.
            setToolTipText(null);
        }
        return this;
    }
}
