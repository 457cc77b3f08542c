/*
 * Handles double clicks on an AMF tree table. A double click in column 2 opens a popup showing the
 * cell's value. A double click in column 1 on a reference row finds the referenced object in the
 * model, then expands, selects and scrolls to it. If the reference has no target, or the target
 * cannot be found, an error is reported instead.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFReference;
import com.xk72.amf.AMFValue;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class ReferenceClickListener extends MouseAdapter {
    /**
     * The model that is searched when a reference is followed. It must be the model of the table
     * this listener is attached to.
     */
    private AmfNode model;

    public ReferenceClickListener(AmfNode model) {
        this.model = model;
    }

    public final void mouseClicked(MouseEvent e) {
        // The event source is cast to JTreeTable, so this listener must only be added to a
        // JTreeTable.
        JTreeTable treeTable = (JTreeTable) e.getSource();

        if (e.getClickCount() == 2) {
            final Point p = e.getPoint();
            final int row = treeTable.rowAtPoint(p);
            final int col = treeTable.columnAtPoint(p);

            // rowAtPoint returns -1 below the last row, so clicks there are ignored. Other columns
            // do nothing.
            if (row >= 0 && col == 2) {
                Object val = treeTable.getValueAt(row, col);
                CellValuePopupListener.showCellValuePopup(val, p, treeTable);
            } else if (row >= 0 && col == 1) {
                // The node is read from column 0 even though the click was in column 1, because
                // the tree column holds the node itself.
                Object node = treeTable.getValueAt(row, 0);
                if (node instanceof PropertyNode) {
                    node = ((PropertyNode) node).getValue();
                }

                if (node instanceof AMFReference) {
                    AMFReference ref = (AMFReference) node;
                    AMFValue referencee = ref.getReferencee();

                    if (referencee != null) {
                        // findPath compares by identity, so only the exact referenced object is
                        // found.
                        TreePath path = model.findPath(referencee);
                        if (path == null) {
                            CharlesContext.getInstance().error("Failed to find reference source for this node");
                            return;
                        }

                        // Expanding the parent path makes the target row visible before it is
                        // selected and measured for scrolling.
                        treeTable.getTree().expandPath(path.getParentPath());
                        treeTable.getTree().setSelectionPath(path);
                        Rectangle targetRect = treeTable.getTree().getPathBounds(path);
                        treeTable.scrollRectToVisible(targetRect);
                    } else {
                        CharlesContext.getInstance().error("This reference has no source");
                    }
                }
            }
        }
    }
}
