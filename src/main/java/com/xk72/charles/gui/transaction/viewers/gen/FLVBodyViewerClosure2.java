package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.table.TableModel;

class FLVBodyViewerClosure2 extends MemoryJTable {
    final FlvBodyViewer owner;

    FLVBodyViewerClosure2(FlvBodyViewer flvBodyViewer, TableModel model, String name) {
        super(model, name);
        this.owner = flvBodyViewer;
    }

    /**
     * The first column gets a set width and the second stretches; this runs from the table's own
     * column layout hook.
     */
    protected void layoutColumns() {
        TableLayoutUtils.setColumnWidth(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 1);
    }
}
