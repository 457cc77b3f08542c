/*
 * Diff tree table held for an XmlDiffViewer; on every layout it has TableLayoutUtils size column 0
 * with padding 5 and give the leftover width to column 2, then runs the standard layout.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;

class DiffXMLTreeBodyViewerClosure extends DiffJTreeTable {
    final XmlDiffViewer owner;

    DiffXMLTreeBodyViewerClosure(XmlDiffViewer ownerXML, TreeTableModel2 tableModel) {
        super(tableModel);
        this.owner = ownerXML;
    }

    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 2);
        super.doLayout();
    }
}
