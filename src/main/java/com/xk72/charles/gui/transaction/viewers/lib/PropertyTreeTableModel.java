/*
 * Adapts a tree of objects to a three-column tree table of name, type and value. PropertyNode
 * wrappers are unwrapped until a plain object is reached, and a node's secondary name or extra
 * value takes priority for the type and value columns. Subclasses define the shape of the tree
 * through childAt and countChildren, which receive only unwrapped objects.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.AbstractTreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class PropertyTreeTableModel extends AbstractTreeTableModel {
    public PropertyTreeTableModel(Object root) {
        super(root);
    }

    public final int getColumnCount() {
        return 3;
    }

	/**
	 * Column classes are computed on first use: TreeTableModel2 for column 0 and String for every
	 * other column.
	 */
	private static Class treeColumnClass, stringColumnClass;

    public final Class getColumnClass(int i) {
        switch (i) {
            case 0:
	            if (treeColumnClass == null) treeColumnClass = new TreeTableModel2[0].getClass().getComponentType();
				return treeColumnClass;
            default:
	            if (stringColumnClass == null) stringColumnClass = new String[0].getClass().getComponentType();
				return stringColumnClass;
        }
    }

    public final String getColumnName(int i) {
        if (i == 0) return "Name";
        else if (i == 1) return "Type";
        else return "Value";
    }

    /**
     * Column 0 returns the node itself. For the other columns the loop walks the chain of
     * PropertyNode values and stops early at the first secondary name for Type or extra value for
     * Value. For example, a node whose value is a PropertyNode wrapping Integer 5 gives Type
     * "Integer" and Value "5", and a null at the end of the chain gives "Null" and an empty
     * string.
     */
    public final Object getValueAt(Object node, final int column) {
        if (column == 0) return node;
        else while (node != null && node instanceof PropertyNode) {
            PropertyNode pNode = (PropertyNode) node;
            if (column == 1 && pNode.getSecondaryName() != null) {
                return pNode.getSecondaryName();
            }
            else if (column == 2 && pNode.getExtraValue() != null) return pNode.getExtraValue();

            node = pNode.getValue();
        }

        if (node != null) {
            if (column == 1) return typeName(node);
            else return formatValue(node);
        } else {
            if (column == 1) return "Null";
            else return "";
        }
    }

    /**
     * Order matters here: Integer is checked before Number, so an Integer reports "Integer" while
     * a Long reports "Number". Any other type shows its fully qualified class name.
     */
    protected String typeName(Object e) {
        if (e instanceof Boolean) return "Boolean";
        else if (e instanceof String) return "String";
        else if (e instanceof Integer) return "Integer";
        else if (e instanceof Number) return "Number";
        else if (e instanceof Date) return "Date";
        else return e.getClass().getName();
    }

    protected Object formatValue(Object e) {
        // Numbers print with every fraction digit and without grouping, so 1234567.5 prints as
        // 1234567.5 rather than 1,234,567.5. A NaN double is handled before the formatter is
        // built.
        if (e instanceof Number) {
            Number number = (Number) e;
            if (number instanceof Double && ((Double) number).isNaN()) return "NaN";

            DecimalFormat f;
            f = new DecimalFormat();
            f.setMinimumFractionDigits(0);
            f.setMaximumFractionDigits(Integer.MAX_VALUE);
            f.setMinimumIntegerDigits(1);
            f.setMaximumIntegerDigits(Integer.MAX_VALUE);
            f.setGroupingUsed(false);
            return f.format(e);
        }
        // A collection returns null here instead of its toString text.
        if (e instanceof Collection) return null;
        else return e.toString();
    }

    /**
     * Unwraps PropertyNode values before asking the subclass, so childAt works on the underlying
     * object.
     */
    public final Object getChild(Object node, int index) {
        while (node instanceof PropertyNode) {
            node = ((PropertyNode) node).getValue();
        }
        return childAt(node, index);
    }

    protected abstract Object childAt(Object node, int index);

    /**
     * Unwraps in the same way as getChild, so the child count and the children agree.
     */
    public final int getChildCount(Object node) {
        while (node instanceof PropertyNode) {
            node = ((PropertyNode) node).getValue();
        }
        return countChildren(node);
    }

    protected abstract int countChildren(Object node);
}
