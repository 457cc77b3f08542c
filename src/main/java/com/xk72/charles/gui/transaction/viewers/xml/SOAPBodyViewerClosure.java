/*
 * Tree table belonging to a SoapViewer; before the inherited layout runs, TableLayoutUtils sizes
 * column 0 with padding 5 and lets column 2 take the remaining width.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

class SOAPBodyViewerClosure extends JTreeTable {
    final SoapViewer owner;

    SOAPBodyViewerClosure(SoapViewer ownerSoapViewer, TreeTableModel2 treeTableModel) {
        super(treeTableModel);
        this.owner = ownerSoapViewer;
    }

    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 2);
        super.doLayout();
    }
}
