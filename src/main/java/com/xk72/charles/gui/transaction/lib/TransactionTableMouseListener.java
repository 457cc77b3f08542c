/*
 * Passes the transaction in a double-clicked table row to the NodeSelector.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public final class TransactionTableMouseListener extends MouseAdapter {
	private final JTable table;
	private NodeSelector selector;

	public TransactionTableMouseListener(JTable table, NodeSelector selector) {
		this.table = table;
		this.selector = selector;
	}

	public final void mouseClicked(MouseEvent e) {
		// Single clicks are ignored; rowAtPoint gives -1 when the point is below the last row.
		if (e.getClickCount() == 2) {
			int row = table.rowAtPoint(e.getPoint());
			if (row == -1) {
				return;
			}

			TableModel model = table.getModel();
			// Column -1 asks the model for the row's Transaction itself; with SummaryTableModel,
			// footer rows give null and are skipped.
			Transaction transaction = (Transaction) model.getValueAt(row, -1);
			if (transaction == null) {
				return;
			}

			selector.select(transaction);
		}
	}
}
