/*
 * Wraps a tree-table model so two trees can be shown aligned side by side. diff flattens both
 * models into TreeRow lists, compares them with the given comparator or a NodeComparator, and
 * builds a left and a right model from the same change list. Each model records its own rows that
 * are changed or absent from the other side, marks their ancestors as containers, and inserts
 * DiffHole placeholder nodes where only the other tree has rows. The tree methods merge those
 * holes, held per parent in holesByParent, into the delegate's children, while cell values,
 * columns, root and listeners pass through to the delegate.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public final class DiffTreeModel implements TreeTableModel2 {

    private static int UNCHANGED = 0;
    private static int INSERTED = 1;
    private static int DELETED = 2;
    private static int CHANGED = 3;
    /**
     * Status for ancestors of changed rows or inserted holes; DiffJTreeTable matches this value as
     * the literal 99.
     */
    private static int CONTAINER = 99;

    /**
     * Maps a delegate node to the DiffHoles among its children; a hole's position is its index in
     * the merged child list, not in the delegate's.
     */
    private Map holesByParent = new HashMap();
    private Set changedNodes = new HashSet();
    private Set insertedNodes = new HashSet();
    /**
     * Holds the invariant that whenever a value is here, all its ancestors are too, because only
     * markAncestors adds to this set.
     */
    private Set ancestorNodes = new HashSet();
    private TreeTableModel2 delegate;

    public static DiffTreeModel[] diff(TreeTableModel2 model1, TreeTableModel2 model2) {
        return diff(model1, model2, null);
    }

    /**
     * Result index 0 is the left model built from rows1, index 1 the right model with the row
     * lists swapped; both read the same change list.
     */
    public static DiffTreeModel[] diff(TreeTableModel2 model1, TreeTableModel2 model2, Comparator comparator) {
        List rows1 = TreeRow.flatten(model1);
        List rows2 = TreeRow.flatten(model2);
        if (comparator == null) {
            comparator = new NodeComparator();
        }
        List changes = new org.a.a.a.a(rows1, rows2, comparator).a();

        DiffTreeModel m1 = new DiffTreeModel(model1, changes, rows1, rows2, true);
        DiffTreeModel m2 = new DiffTreeModel(model2, changes, rows2, rows1, false);

        return new DiffTreeModel[]{m1, m2};
    }

    private DiffTreeModel(TreeTableModel2 model, List changes, List rows, List otherRows, boolean left) {
        delegate = model;

        for (Iterator it = changes.iterator(); it.hasNext();) {
            org.a.a.a.b change = (org.a.a.a.b) it.next();

            int line1 = change.a();
            int line1End = change.b();
            int line2 = change.c();
            int line2End = change.d();

            boolean hasInsert = line1End == -1 && line2End != -1;
            boolean hasDelete = line2End == -1 && line1End != -1;
            boolean hasChange = line1End != -1 && line2End != -1;

            // From each model's own view, rows that only the other side has become holes with
            // status DELETED, while rows only this side has are recorded in insertedNodes.
            if ((hasDelete && !left) || (hasInsert && left)) {
                addHoles(left ? line1 : line2, left ? line2 : line1, left ? line2End : line1End, DELETED, rows, otherRows);
            }
            else if ((hasInsert && !left) || (hasDelete && left)) {
                int fromLine = left ? line1 : line2;
                int toLine = left ? line1End : line2End;
                for (int i = fromLine; i <= toLine; i++) {
                    TreeRow r = (TreeRow) rows.get(i);
                    insertedNodes.add(r.getValue());
                    markAncestors(r.getParent());
                }
            }
            else if (hasChange) {
                int fromLine = left ? line1 : line2;
                int toLine = left ? line1End : line2End;
                for (int i = fromLine; i <= toLine; i++) {
                    TreeRow r = (TreeRow) rows.get(i);
                    changedNodes.add(r.getValue());
                    markAncestors(r.getParent());
                }
                int fromLine2 = left ? line2 : line1;
                int toLine2 = left ? line2End : line1End;
                // Where this side's changed range would end if it were as long as the other, e.g.
                // this side 4..5 and other 10..13 gives 11, so rows 12..13 get CHANGED holes after
                // row 5; a longer own range adds none, as the other model pads instead.
                int toLine2ForFromLine = fromLine2 + toLine - fromLine;
                // the other side has more changed rows than this one: pad with holes
                if (toLine2 > toLine2ForFromLine) {
                    addHoles(toLine + 1, toLine2ForFromLine + 1, toLine2, CHANGED, rows, otherRows);
                }
            }
        }
    }

    /**
     * Stops at the first value already marked, since its ancestors were marked with it, keeping
     * repeated calls cheap.
     */
    private void markAncestors(TreeRow row) {
        while (row != null && !ancestorNodes.contains(row.getValue())) {
            ancestorNodes.add(row.getValue());
            row = row.getParent();
        }
    }

    /**
     * Starts mirroring from the first row of the other side's range.
     */
    private void addHoles(int lineNumber, int otherLineFrom, int otherLineTo, int type, List holeRows, List realRows) {
        addHolesAt(lineNumber, otherLineFrom, otherLineFrom, otherLineTo, type, holeRows, realRows);
    }

    /**
     * Inserts placeholder nodes into this tree, after row {@code lineNumber}, mirroring the rows
     * {@code otherLine..otherLineTo} of the other tree.
     */
    private void addHolesAt(int lineNumber, int otherLineFrom, int otherLine, int otherLineTo, int type, List holeRows, List realRows) {
        TreeRow otherLineMark = (TreeRow) realRows.get(otherLine);
        TreeRow otherLineParent = otherLineMark.getParent();
        int deltaDepth = 0;
        // Depth step from the row before the range to its first row on the other side: positive
        // means the holes go inside the anchor row, zero beside it, negative that many levels up.
        if (otherLine > 0) {
            TreeRow prevRow = (TreeRow) realRows.get(otherLineFrom - 1);
            deltaDepth = otherLineMark.getDepth() - prevRow.getDepth();
        }

        TreeRow anchorForChild = null;
        int indexForChild = 0;
        // The anchor is the row just before lineNumber on this side, so lineNumber must be at
        // least 1.
        TreeRow startLine = (TreeRow) holeRows.get(lineNumber - 1);
        if (deltaDepth > 0) {
            anchorForChild = startLine;
        }
        else if (deltaDepth == 0) {
            anchorForChild = startLine.getParent();
            indexForChild = getIndexOfChild(anchorForChild.getValue(), startLine.getValue()) + 1;
        }
        else {
            // Climbs -deltaDepth parents, e.g. -2 climbs twice, then inserts after that ancestor;
            // if the ancestor is the root, the holes are appended at the end of its children.
            TreeRow rowsUpToClimb = startLine;
            for (int i = 0; i < -deltaDepth; i++) {
                rowsUpToClimb = rowsUpToClimb.getParent();
            }
            anchorForChild = rowsUpToClimb.getParent();
            if (anchorForChild != null) {
                indexForChild = getIndexOfChild(anchorForChild.getValue(), rowsUpToClimb.getValue()) + 1;
            }
            else {
                anchorForChild = rowsUpToClimb;
                indexForChild = getChildCount(anchorForChild.getValue());
            }
        }
        // Marks the anchor and its ancestors as containers so collapsed parents reveal the holes
        // beneath them.
        markAncestors(anchorForChild);

        Map parentsForHoles = new HashMap();
        // Rows sharing the first row's parent become top-level holes at consecutive indexes, rows
        // under an already mirrored row become child holes of that hole, and any other row starts
        // a new group.
        for (int i = otherLine; i <= otherLineTo; i++) {
            TreeRow r = (TreeRow) realRows.get(i);
            if (r.getParent() == otherLineParent) {
                DiffHole hole = createHole(anchorForChild.getValue(), indexForChild++, type);
                parentsForHoles.put(r, hole);
            }
            else if (parentsForHoles.containsKey(r.getParent())) {
                DiffHole parentHole = (DiffHole) parentsForHoles.get(r.getParent());
                DiffHole childhole = new DiffHole(parentHole.getChildren().size(), type);
                parentsForHoles.put(r, childhole);
                parentHole.addChild(childhole);
            }
            else {
                // Recurses with row i as the new first row, recomputing depth and anchor for that
                // group, and stops this loop so the recursion handles the rest of the range.
                addHolesAt(lineNumber, otherLineFrom, i, otherLineTo, type, holeRows, realRows);
                break;
            }
        }
    }

    private static DiffHole findHole(List holes, int position) {
        for (Iterator it = holes.iterator(); it.hasNext();) {
            DiffHole h = (DiffHole) it.next();
            if (h.position == position) return h;
        }
        return null;
    }

    /**
     * A requested position already held shifts upward until free, e.g. holes at 2 and 3 and a
     * request for 2 gives 4; each shift is printed to standard output.
     */
    private DiffHole createHole(Object parent, int position, int type) {
        List parentHoles = (List) holesByParent.get(parent);
        if (parentHoles == null) holesByParent.put(parent, parentHoles = new ArrayList());
        DiffHole hole;
        while ((hole = findHole(parentHoles, position)) != null) {
            System.out.println("Conflict with existing hole at " + position + " in " + parent);
            position++;
        }
        hole = new DiffHole(position, type);
        parentHoles.add(hole);
        return hole;
    }

    /**
     * Checks run in order, so a node that is both changed and an ancestor reports CHANGED; holes
     * report the status they were created with.
     */
    public final int getStatus(Object value) {
        if (value instanceof DiffHole) return ((DiffHole) value).getStatus();
        if (changedNodes.contains(value)) return CHANGED;
        if (insertedNodes.contains(value)) return INSERTED;
        if (ancestorNodes.contains(value)) return CONTAINER;
        return UNCHANGED;
    }

    /**
     * Holes sit at their positions and delegate children fill the gaps; with holes at 1 and 3 and
     * children A, B, C, indexes 0..4 give A, hole, B, hole, C. The walk relies on holes being
     * stored in ascending position order.
     */
    public final Object getChild(Object parent, int index) {
        if (parent instanceof DiffHole) return ((DiffHole) parent).getChildren().get(index);
        List parentHoles = (List) holesByParent.get(parent);
        if (parentHoles == null || parentHoles.isEmpty()) return delegate.getChild(parent, index);
        int holesFound = 0;
        for (int i = 0; i < parentHoles.size(); i++) {
            DiffHole h = (DiffHole) parentHoles.get(i);
            if (index < h.position) return delegate.getChild(parent, index - holesFound);
            if (index == h.position) return h;
            holesFound++;
        }
        return delegate.getChild(parent, index - holesFound);
    }

    /**
     * The merged count is the delegate's children plus this parent's holes.
     */
    public final int getChildCount(Object parent) {
        if (parent instanceof DiffHole) return ((DiffHole) parent).getChildren().size();
        List parentHoles = (List) holesByParent.get(parent);
        if (parentHoles == null || parentHoles.isEmpty()) return delegate.getChildCount(parent);
        return delegate.getChildCount(parent) + parentHoles.size();
    }

    /**
     * A delegate node with holes is never a leaf, even if the delegate reports it as one.
     */
    public final boolean isLeaf(Object value) {
        if (value instanceof DiffHole) return ((DiffHole) value).getChildren().isEmpty();
        List parentHoles = (List) holesByParent.get(value);
        if (parentHoles == null || parentHoles.isEmpty()) return delegate.isLeaf(value);
        return false;
    }

    /**
     * Inverse of getChild: a hole returns its position, and a delegate index is shifted by each
     * hole at or before it, e.g. with holes at 1 and 3, B at delegate index 1 maps to 2.
     */
    public final int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof DiffHole) return ((DiffHole) parent).getChildren().indexOf(child);
        List parentHoles = (List) holesByParent.get(parent);
        if (parentHoles == null || parentHoles.isEmpty()) return delegate.getIndexOfChild(parent, child);
        if (child instanceof DiffHole) {
            for (int i = 0; i < parentHoles.size(); i++) {
                DiffHole h = (DiffHole) parentHoles.get(i);
                if (h == child) return h.getPosition();
            }
            return -1;
        }
        int index = delegate.getIndexOfChild(parent, child);
        if (index == -1) return -1;
        int holesFound = 0;
        for (int i = 0; i < parentHoles.size(); i++) {
            DiffHole hole = (DiffHole) parentHoles.get(i);
            if (index + holesFound < hole.position) return index + holesFound;
            holesFound++;
        }
        return index + holesFound;
    }

    /**
     * Holes have no cell values, ignore edits and are never editable.
     */
    public final Object getValueAt(Object node, int column) {
        if (node instanceof DiffHole) return null;
        return delegate.getValueAt(node, column);
    }

    public final void setValueAt(Object value, Object node, int column) {
        if (node instanceof DiffHole) return;
        delegate.setValueAt(value, node, column);
    }

    public final boolean isCellEditable(Object node, int column) {
        if (node instanceof DiffHole) return false;
        return delegate.isCellEditable(node, column);
    }

    public final Class getColumnClass(int column) {
        return delegate.getColumnClass(column);
    }

    public final int getColumnCount() {
        return delegate.getColumnCount();
    }

    public final String getColumnName(int column) {
        return delegate.getColumnName(column);
    }

    /**
     * Listeners are added directly to the delegate, and the root is always the delegate's root, so
     * a hole is never the root.
     */
    public final void addTreeModelListener(TreeModelListener listener) {
        delegate.addTreeModelListener(listener);
    }

    public final Object getRoot() {
        return delegate.getRoot();
    }

    public final void removeTreeModelListener(TreeModelListener listener) {
        delegate.removeTreeModelListener(listener);
    }

    public final void valueForPathChanged(TreePath path, Object newValue) {
        delegate.valueForPathChanged(path, newValue);
    }
}
