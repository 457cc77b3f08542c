package com.xk72.charles.gui.lib;

/**
 * Edits table rows in a form of its own, then puts the result back into the model.
 */
public interface RowEditor {
    public void editRow(int row, EditableRowTableModel model);

    /**
     * Starts a new row from the given value rather than editing an existing one.
     */
    public void newRow(Object value, EditableRowTableModel model);
}
