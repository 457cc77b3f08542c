/*
 * Snapshots one row of a TableModel as an array of cell values, with equals and hashCode based on
 * those values. Rows read from two tables can then be compared or used as hash keys.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

public final class TableRow {

    private Object[] values;

    private static List fromTableModel(TableModel model) {
        List list = new ArrayList();
        // Creates one TableRow per model row, in row order.
        int rowCount = model.getRowCount();
        System.out.println(rowCount);
        for (int i = 0; i < rowCount; i++) {
            list.add(new TableRow(i, model));
        }
        return list;
    }

    /**
     * Cell references are read once here, so later setValueAt calls on the model do not change
     * this array.
     */
    private TableRow(int row, TableModel model) {
        int columnCount = model.getColumnCount();
        values = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            values[i] = model.getValueAt(row, i);
        }
    }

    public final int hashCode() {
        // Equals Arrays.hashCode plus 31, consistent with the Arrays.equals check in equals. For
        // example, a single null cell gives r = 31 and a hash of 62.
        return 31 + (values == null ? 0 : hashValues(values));
    }

    private static int hashValues(Object[] values) {
        if (values == null) {
            return 0;
        }
        int r = 1;
        for (Object obj : values) {
            r = 31 * r + (obj == null ? 0 : obj.hashCode());
        }
        return r;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!Arrays.equals(values, ((TableRow) obj).values)) {
            return false;
        }
        return true;
    }
}
