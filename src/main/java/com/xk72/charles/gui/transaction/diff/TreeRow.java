/*
 * Flattens a TreeTableModel2 into a pre-order list of TreeRow snapshots. Each row holds its node,
 * parent, depth, position among siblings and the column values read when it was built. The
 * package-private depth, value and columns fields are what NodeComparator orders by. Example: a
 * root with children A (holding A1) and B flattens to root, A, A1, B, with depths 0, 1, 2, 1.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

import java.util.ArrayList;
import java.util.List;

public final class TreeRow {

    Object value;
    private TreeRow parent;
    int depth;
    private int childIndex;
    Object[] columns;

    public static List flatten(TreeTableModel2 model) {
        List result = new ArrayList();
        // The root has no parent, depth 0 and child index -1.
        collectRows(new TreeRow(model.getRoot(), null, -1, model), result, model);
        return result;
    }

    private static void collectRows(TreeRow parent, List target, TreeTableModel2 model) {
        // Adds the node before recursing into its children, which gives pre-order; recursion depth
        // grows with tree depth.
        target.add(parent);
        int count = model.getChildCount(parent.value);
        for (int i = 0; i < count; i++) {
            Object child = model.getChild(parent.value, i);
            TreeRow childRow = new TreeRow(child, parent, i, model);
            collectRows(childRow, target, model);
        }
    }

    private TreeRow(Object value, TreeRow parent, int childIndex, TreeTableModel2 model) {
        this.value = value;
        this.parent = parent;
        this.childIndex = childIndex;
        // Depth counts steps from the root and is derived from the parent row, which is always
        // built first.
        this.depth = (parent != null ? parent.depth + 1 : 0);

        int columnCount = model.getColumnCount();
        columns = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = model.getValueAt(value, i);
        }
    }

    public final String toString() {
        // Formats as value:col0,col1,...; for example, value x with columns 1 and null gives
        // x:1,null.
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        buf.append(':');
        for (int i = 0; i < columns.length; i++) {
            buf.append(columns[i]);
            if (i + 1 < columns.length) {
                buf.append(',');
            }
        }
        return buf.toString();
    }

    /**
     * Returns the row's own array, not a copy, so writes through it change this row and how it
     * sorts.
     */
    public final Object[] getColumns() {
        return columns;
    }

    public final Object getValue() {
        return value;
    }

    public final TreeRow getParent() {
        return parent;
    }

    private int getChildIndex() {
        return childIndex;
    }

    public final int getDepth() {
        return depth;
    }
}
