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
     * The first column is fitted to its names and the second stretches; this runs from the table's own
     * column layout hook.
     */
    protected void layoutColumns() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 1);
    }
}
