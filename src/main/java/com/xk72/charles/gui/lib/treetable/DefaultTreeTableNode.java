package com.xk72.charles.gui.lib.treetable;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * A node of a TreeTableModel: a name shown in the tree, a value (or array of values) shown in the
 * other columns, and an optional user object.
 */
public class DefaultTreeTableNode implements TreeNode {
    private Object name;
    private Object value;
    private Object userObject;
    private DefaultTreeTableNode parent;
    private Vector children = new Vector();

    public DefaultTreeTableNode() {
        this(null);
    }

    public DefaultTreeTableNode(Object name) {
        this(name, null);
    }

    public DefaultTreeTableNode(Object name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void add(DefaultTreeTableNode child) {
        insert(child, children.size());
    }

    public void insert(DefaultTreeTableNode child, int index) {
        child.parent = this;
        children.add(index, child);
    }

    public void insertChildAfter(DefaultTreeTableNode child, DefaultTreeTableNode after) {
        insert(child, indexOf(after) + 1);
    }

    public void remove(int index) {
        DefaultTreeTableNode child = (DefaultTreeTableNode) children.remove(index);
        child.parent = null;
    }

    public void removeAllChildren() {
        while (!children.isEmpty()) {
            remove(children.size() - 1);
        }
    }

    public boolean contains(Object child) {
        return children.contains(child);
    }

    public int indexOf(Object child) {
        return children.indexOf(child);
    }

    public TreeNode getChildAt(int index) {
        return (TreeNode) children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public Enumeration children() {
        return Collections.enumeration(children);
    }

    public String toString() {
        return name != null ? name.toString() : "";
    }
}
