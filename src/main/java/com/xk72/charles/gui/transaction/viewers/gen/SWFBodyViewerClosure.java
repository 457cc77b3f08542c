package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

class SWFBodyViewerClosure extends JTreeTable {
    final SwfBodyViewer owner;

    SWFBodyViewerClosure(SwfBodyViewer swfBodyViewer, TreeTableModel model) {
        super(model);
        this.owner = swfBodyViewer;
    }

    /**
     * The first column is fitted to its names and the second takes up the spare space before normal
     * layout.
     */
    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 1);
        super.doLayout();
    }
}
