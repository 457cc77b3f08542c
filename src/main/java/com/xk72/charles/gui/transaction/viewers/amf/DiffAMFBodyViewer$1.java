/*
 * Tree table for the AMF diff viewer that sizes its columns to their content before laying out.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;

class DiffAMFBodyViewer$1 extends DiffJTreeTable {
    /**
     * Set once by the constructor. The methods shown here do not use it.
     */
    final DiffAMFBodyViewer outer;

    DiffAMFBodyViewer$1(DiffAMFBodyViewer outer, TreeTableModel2 x0) {
        super(x0);
        this.outer = outer;
    }

    /**
     * Columns 0 and 1 fit their content plus 5 of padding, and column 2 fills the rest, before
     * super.doLayout runs.
     */
    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
        TableLayoutUtils.fillRemainingWidth(this, 2);
        super.doLayout();
    }
}
