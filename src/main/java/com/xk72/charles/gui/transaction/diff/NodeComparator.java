/*
 * Orders TreeRow objects so that flattened tree rows can be sorted or matched. Nulls come first,
 * then shallower rows, then rows by their node value, then column by column, stopping at the first
 * difference. Each value comparison uses compareTo when the first operand is Comparable and
 * compares toString() strings otherwise.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.Comparator;

public final class NodeComparator implements Comparator {

    private int compareNodes(TreeRow a, TreeRow b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // Depth decides before content: a depth-1 row sorts before any depth-2 row, whatever their
        // values.
        if (a.depth < b.depth) {
            return -1;
        }
        if (a.depth > b.depth) {
            return 1;
        }
        if (a.value != b.value) {
            if (a.value instanceof Comparable) {
                int result = ((Comparable) a.value).compareTo(b.value);
                if (result != 0) {
                    return result;
                }
            } else {
                int result = compareStrings(a.value.toString(), b.value.toString());
                if (result != 0) {
                    return result;
                }
            }
        }

        // Walks a's column count, so b must have at least as many columns, as rows flattened from
        // one model do. A null column sorts before a non-null one.
        for (int i = 0; i < a.columns.length; i++) {
            Object ao = a.columns[i];
            Object bo = b.columns[i];
            if (ao != bo) {
                if (ao == null) {
                    return -1;
                }
                if (bo == null) {
                    return 1;
                }
                if (ao instanceof Comparable) {
                    int result = ((Comparable) ao).compareTo(bo);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    int result = compareStrings(ao.toString(), bo.toString());
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Null-tolerant string comparison: null sorts before any string, and two nulls are equal.
     */
    private static int compareStrings(String a, String b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    public final int compare(Object o1, Object o2) {
        // Throws ClassCastException for anything that is not a TreeRow; null passes the cast and
        // is handled by compareNodes.
        TreeRow a = (TreeRow) o1;
        TreeRow b = (TreeRow) o2;
        return compareNodes(a, b);
    }
}
