/*
 * Presents each name/value pair of the FormData as one row, name in column 0 and value in column
 * 1. Cells are strings and, through AbstractTableModel's default, none are editable.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.FormData;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only name/value table over the pairs of a FormData.
 */
public class URLEncodedParserTableModel extends AbstractTableModel {
    private FormData formData;

    public URLEncodedParserTableModel(FormData formData) {
        this.formData = formData;
    }

    public int getRowCount() {
        // Read from the FormData on every call, so rows follow its current size.
        return formData.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    public Class getColumnClass(int column) {
        return String.class;
    }

    public Object getValueAt(int row, int column) {
        // Any column other than 0 gives the value.
        return column == 0 ? formData.getName(row) : formData.getValue(row);
    }
}
