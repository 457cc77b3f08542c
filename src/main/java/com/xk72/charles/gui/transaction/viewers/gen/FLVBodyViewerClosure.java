/*
 * Table model for the FLV viewer in which no cell is editable; the owner reference is only stored.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import javax.swing.table.DefaultTableModel;

class FLVBodyViewerClosure extends DefaultTableModel {
    final FlvBodyViewer owner;

    FLVBodyViewerClosure(FlvBodyViewer flvBodyViewer) {
        this.owner = flvBodyViewer;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
