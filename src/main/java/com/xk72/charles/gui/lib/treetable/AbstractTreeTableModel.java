/*
 * Stores the root node and a listener list and derives tree behaviour from the subclass's
 * getChildCount and getChild: a node with no children is a leaf, and a child's index is found by a
 * linear equals search. The four protected fire methods share one dispatcher that builds a single
 * TreeModelEvent and hands it to each registered TreeModelListener. Cells default to Object class,
 * only the column whose class is TreeTableModel2 is editable, and setValueAt ignores its
 * arguments.
 */
package com.xk72.charles.gui.lib.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base for tree table models: keeps the root and the listeners; subclasses give the children and
 * the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel2 {
    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        // So a node that can have children but currently has none shows as a leaf.
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Matching uses equals, so of two equal children the first index is returned; a parent
        // without the child gives -1.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(0, source, path, childIndices, children);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(1, source, path, childIndices, children);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(2, source, path, childIndices, children);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(3, source, path, childIndices, children);
    }

    private void fire(int type, Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // EventListenerList stores class and listener as pairs in one flat array, so the loop
        // steps by 2 from the last pair and notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                // Built only once a listener is found, then shared by all of them.
                if (e == null) e = new TreeModelEvent(source, path, childIndices, children);
                TreeModelListener l = (TreeModelListener) listeners[i + 1];
                switch (type) {
                    case 0: l.treeNodesChanged(e); break;
                    case 1: l.treeNodesInserted(e); break;
                    case 2: l.treeNodesRemoved(e); break;
                    // Type 3 and any other code reach treeStructureChanged.
                    default: l.treeStructureChanged(e);
                }
            }
        }
    }

    public Class getColumnClass(int column) {
        return Object.class;
    }

    /**
     * Only the tree column is editable, so that clicks reach the tree to expand and collapse.
     */
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel2.class;
    }

    public void setValueAt(Object aValue, Object node, int column) {
    }
}
