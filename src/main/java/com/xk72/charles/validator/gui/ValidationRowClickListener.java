/*
 * Handles double-clicks in ValidationPanel's tree table. A double-click on column 0 of a row whose
 * node holds a ValidatorMessage asks ValidationPanel.locateMessage for the matching body range and
 * passes it to the NodeSelector.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ValidationRowClickListener extends MouseAdapter {
    private ValidationPanel owner;
    private NodeSelector selector;

    ValidationRowClickListener(ValidationPanel owner, NodeSelector selector) {
        this.owner = owner;
        this.selector = selector;
    }

    public final void mouseClicked(MouseEvent event) {
        // Events already consumed by an earlier listener are ignored.
        if (!event.isConsumed()) {
            if (event.getClickCount() == 2) {
                int row = this.owner.treeTable.rowAtPoint(event.getPoint());
                int column = this.owner.treeTable.columnAtPoint(event.getPoint());
                // rowAtPoint gives -1 below the last row.
                if (row >= 0 && column == 0) {
                    DefaultTreeTableNode node = (DefaultTreeTableNode) this.owner.treeTable.getModel().getValueAt(row, 0);
                    if (node.getUserObject() != null && node.getUserObject() instanceof ValidatorMessage) {
                        ValidatorMessage message = (ValidatorMessage) node.getUserObject();
                        // The message is located in the panel's first node, which must be a
                        // ValidatorTransaction or the cast throws.
                        ValidatorTransaction transaction = (ValidatorTransaction) this.owner.nodes[0];
                        this.selector.select(ValidationPanel.locateMessage(transaction, message));
                    }

                    // Any double-click on a column-0 row is consumed, even when the row holds no
                    // message.
                    event.consume();
                }
            }
        }
    }
}
