package com.xk72.charles.gui.lib;

/**
 * Editable row model that acts when the header of its first column is clicked.
 */
public interface HeaderActionTableModel extends EditableRowTableModel {
    /**
     * Called on a click on the first column's header. The model chooses what happens.
     */
    public void onFirstColumnClick();
}
