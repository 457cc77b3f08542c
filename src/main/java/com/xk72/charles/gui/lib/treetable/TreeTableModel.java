package com.xk72.charles.gui.lib.treetable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree table model over DefaultTreeTableNodes. Column 0 is the node; column n shows the node's
 * value, or element n-1 when the value is an array.
 */
public class TreeTableModel extends AbstractTreeTableModel {
    private List columnNames = new ArrayList();
    private List columnClasses = new ArrayList();

    public TreeTableModel(Object root) {
        super(root);
    }

    public void addColumn(String name) {
        addColumn(name, columnNames.isEmpty() ? TreeTableModel2.class : Object.class);
    }

    public void addColumn(String name, Class columnClass) {
        columnNames.add(name);
        columnClasses.add(columnClass);
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return (String) columnNames.get(column);
    }

    public Class getColumnClass(int column) {
        return (Class) columnClasses.get(column);
    }

    public Object getValueAt(Object node, int column) {
        if (column == 0) return node;
        Object value = ((DefaultTreeTableNode) node).getValue();
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            return column - 1 < values.length ? values[column - 1] : null;
        }
        return column == 1 ? value : null;
    }

    public Object getChild(Object parent, int index) {
        return ((DefaultTreeTableNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((DefaultTreeTableNode) parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((DefaultTreeTableNode) parent).indexOf(child);
    }

    public void fireStructureChanged() {
        fireTreeStructureChanged(this, new Object[] { root }, null, null);
    }

    public void fireValuesChanged() {
        fireTreeNodesChanged(this, new Object[] { root }, null, null);
    }

    public void fireNodesInserted(Object[] path, Object[] children) {
        int[] indices = new int[children.length];
        for (int i = 0; i < children.length; i++) {
            indices[i] = getIndexOfChild(path[path.length - 1], children[i]);
        }
        fireTreeNodesInserted(this, path, indices, children);
    }

    public void fireNodesRemoved(Object[] path, int[] indices, Object[] children) {
        fireTreeNodesRemoved(this, path, indices, children);
    }
}
