/*
 * Remembers, for each transaction, which visible rows of a JTreeTable's tree were expanded, and
 * replays that state later. The state is one boolean per row index at save time, held in a weak
 * map so each entry goes away with its transaction.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTree;

public final class TreeExpansionState {
    private Map expansions = new WeakHashMap();

    public final void restoreExpansion(Transaction transaction, JTreeTable treeTable) {
        if (treeTable != null) {
            boolean[] state;

            if ((state = (boolean[]) expansions.get(transaction)) != null) {
                JTree tree = treeTable.getTree();
                // Rows are applied from the top down by index. Expanding a row inserts its
                // children below it, so later indices line up with the numbering at save time when
                // the tree has the same shape.
                for (int i = 0; i < state.length; i++) {
                    if (state[i]) tree.expandRow(i);
                    else tree.collapseRow(i);
                }
            }
        }
    }

    public final void saveExpansion(Transaction transaction, JTreeTable treeTable) {
        if (treeTable != null) {
            JTree tree = treeTable.getTree();
            boolean[] state = new boolean[tree.getRowCount()];
            for (int i = 0; i < state.length; i++) {
                state[i] = tree.isExpanded(i);
            }
            expansions.put(transaction, state);
        }
    }
}
