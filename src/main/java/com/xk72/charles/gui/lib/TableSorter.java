/*
 * Wraps a table model and presents its rows through indexes, an array mapping view row to model
 * row, passing each cell read and write through that mapping. Any change event from the wrapped
 * model rebuilds the array in model order, sorts it again if a valid sorting column is set, and
 * fires a data or structure change to its own listeners. sortByColumn sets the column and
 * direction and sorts; the header listener from addMouseListenerToHeaderInTable calls it on single
 * clicks.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model: rows are reordered through an index array, the underlying model
 * is left alone. A click on a column header sorts by that column, ascending, or descending with
 * Shift.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel model;
    /**
     * indexes[viewRow] is the model row; rebuilt from the model's row count at construction and on
     * each model event.
     */
    private int[] indexes = new int[0];
    /**
     * -1 means unsorted, so rows show in model order.
     */
    private int sortingColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    public TableModel getModel() {
        return model;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(indexes[row], column);
    }

    /**
     * Column -1 is passed on too: models answer it with the whole row object.
     */
    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row], column);
    }

    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        // A structure change that removed the sorting column skips sorting, but the column is kept
        // and used again once it exists.
        if (sortingColumn >= 0 && sortingColumn < model.getColumnCount()) {
            sort();
        }
        // A header-row event is passed on as a structure change so listening tables rebuild their
        // columns.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    private void reallocateIndexes() {
        int rowCount = model.getRowCount();
        indexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++) {
            indexes[row] = row;
        }
    }

    public void sortByColumn(int column, boolean ascending) {
        this.sortingColumn = column;
        this.ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    /**
     * Each compare reads two values from the model. E.g. rows 0,1,2 holding 5,3,5 ascending: row 1
     * moves in front of row 0, giving 1,0,2, and row 2 stays after row 0 since 5 does not exceed
     * 5.
     */
    private void sort() {
        // insertion sort keeps equal rows in model order
        for (int i = 1; i < indexes.length; i++) {
            int index = indexes[i];
            int j = i - 1;
            while (j >= 0 && compare(indexes[j], index) > 0) {
                indexes[j + 1] = indexes[j];
                j--;
            }
            indexes[j + 1] = index;
        }
    }

    private int compare(int row1, int row2) {
        Object o1 = model.getValueAt(row1, sortingColumn);
        Object o2 = model.getValueAt(row2, sortingColumn);
        int result;
        // Nulls come first ascending and last descending, since the sign flip at the end applies
        // to them as well.
        if (o1 == null && o2 == null) {
            result = 0;
        } else if (o1 == null) {
            result = -1;
        } else if (o2 == null) {
            result = 1;
        } else if (o1 instanceof Number && o2 instanceof Number) {
            // Numbers of different types compare by double value, e.g. Integer 3 against Double
            // 2.5 gives 1.
            double d1 = ((Number) o1).doubleValue();
            double d2 = ((Number) o2).doubleValue();
            result = d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
        } else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            result = ((Comparable) o1).compareTo(o2);
        } else {
            result = o1.toString().compareToIgnoreCase(o2.toString());
        }
        return ascending ? result : -result;
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        JTableHeader th = table.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = table.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // A double click delivers a second event with count 2, which is ignored; a click
                // past the last column gives -1.
                if (e.getClickCount() == 1 && viewColumn != -1) {
                    // The header position is a view column, so converting keeps the sort on the
                    // right data after the user reorders columns.
                    int column = table.convertColumnIndexToModel(viewColumn);
                    // Without Shift the sort is ascending, with Shift descending.
                    sortByColumn(column, (e.getModifiers() & InputEvent.SHIFT_MASK) == 0);
                }
            }
        });
    }
}
