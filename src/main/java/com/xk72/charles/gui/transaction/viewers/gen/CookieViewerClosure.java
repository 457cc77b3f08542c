package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

class CookieViewerClosure extends JTreeTable {
    final CookieViewer owner;

    CookieViewerClosure(CookieViewer cookieViewer, TreeTableModel model) {
        super(model);
        this.owner = cookieViewer;
    }

    /**
     * Column 0 is fitted to its names and column 1 flexes to take the remaining space,
     * before the normal layout runs.
     */
    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 1);
        super.doLayout();
    }
}
