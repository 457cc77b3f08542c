/*
 * Summary table that fits its columns to their content and shows a Transaction cell's text as its
 * tooltip.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public class SummaryJTable extends MemoryJTable {

    /**
     * All eight columns are fitted first, then the indexes in RATIO_COLUMNS share width with
     * RATIOS by position: column 1 gets 0.5, column 2 gets 0.3 and column 4 gets 0.2.
     */
    private static final int[] COLUMN_INDEXES = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
	private static final int[] RATIO_COLUMNS = new int[]{1, 2, 4};
	private static final float[] RATIOS = new float[]{0.5f, 0.3f, 0.2f};

	public SummaryJTable(TableModel model, String columnStatesKey) {
		super(model, columnStatesKey);
	}

    protected void layoutColumns() {
		TableLayoutUtils.fitColumns(this, COLUMN_INDEXES, 5);
		TableLayoutUtils.distributeWidths(this, RATIO_COLUMNS, RATIOS);
    }

	// have to convert the view column to the model column
	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		int row = rowAtPoint(p);
		int col = columnAtPoint(p);
		col = convertColumnIndexToModel(col);
		TableModel model = getModel();
		// In SummaryTableModel only column 1 displays a Transaction, so only that column shows a
		// tooltip, the transaction's toString; the row is passed as rowAtPoint returns it.
		Object cell = model.getValueAt(row, col);

		if (cell instanceof Transaction) {
			return cell.toString();
		} else {
			return null;
		}
	}

}
