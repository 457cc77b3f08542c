/*
 * Tree table owned by an XMLTreeBodyViewer; at each layout it asks TableLayoutUtils to size column
 * 0 with padding 5 and stretch column 2 over the remaining width, and then performs the normal
 * layout.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

class XMLTreeBodyViewerClosure extends JTreeTable {
    final XMLTreeBodyViewer owner;

    XMLTreeBodyViewerClosure(XMLTreeBodyViewer ownerXMLTreeBodyViewer, TreeTableModel2 treeTableModel) {
        super(treeTableModel);
        this.owner = ownerXMLTreeBodyViewer;
    }

    public void doLayout() {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 2);
        super.doLayout();
    }
}
