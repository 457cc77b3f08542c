package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding one model node as its user object; children are added and removed through the
 * builder's tree model so views hear of it. Must be changed on the event thread.
 */
public final class SessionStructureTreeNode extends DefaultMutableTreeNode {
  private SessionStructureTreeBuilder builder;
  private Comparator comparator;

  /**
   * Registers this tree node with the builder under its model node; unregisterAll undoes this for
   * a whole removed subtree.
   */
  SessionStructureTreeNode(SessionStructureTreeBuilder builder, ModelNode node) {
    super(node);
    this.builder = builder;
    builder.register(node, this);
  }

  private ModelNode getModelNode() {
    return (ModelNode) getUserObject();
  }

  /**
   * Adds tree nodes for the model node's current children.
   */
  void addChildren() {
    List list = getModelNode().getChildren();
    for (int i = 0; i < list.size(); i++) {
      addNode((ModelNode) list.get(i));
    }
  }

  /**
   * Matches by identity, not equals, and returns null when no child holds the node.
   */
  private SessionStructureTreeNode childFor(ModelNode node) {
    for (int i = 0; i < getChildCount(); i++) {
      SessionStructureTreeNode child = (SessionStructureTreeNode) getChildAt(i);
      if (child.getUserObject() == node) {
        return child;
      }
    }
    return null;
  }

  public void addNode(ModelNode node) {
    // The model node may have left its parent again before this ran.
    if (node.getParent() != getModelNode() || childFor(node) != null) {
      return;
    }
    SessionStructureTreeNode child = new SessionStructureTreeNode(builder, node);
    // With no comparator the new child goes last. With one, it goes after every child that
    // compares less or equal, so equal keys keep arrival order; for keys 1,2,2,3 a new 2 lands at
    // index 3.
    int index = getChildCount();
    if (comparator != null) {
      index = 0;
      while (index < getChildCount() && comparator.compare(((SessionStructureTreeNode) getChildAt(index)).getUserObject(), node) <= 0) {
        index++;
      }
    }
    builder.getTreeModel().insertNodeInto(child, this, index);
    // The child is in the tree before its own children are added, so their inserts are made under
    // a node already in the model.
    child.addChildren();
  }

  public void removeNode(ModelNode node) {
    SessionStructureTreeNode child = childFor(node);
    if (child != null) {
      builder.getTreeModel().removeNodeFromParent(child);
      child.unregisterAll();
    }
  }

  private void unregisterAll() {
    builder.unregister(getModelNode());
    for (int i = 0; i < getChildCount(); i++) {
      ((SessionStructureTreeNode) getChildAt(i)).unregisterAll();
    }
  }

  public void nodeChanged() {
    builder.getTreeModel().nodeChanged(this);
  }

  /**
   * Keeps the comparator so later addNode calls insert in the same order. Rows are rearranged
   * without per-child events, then one structure change is fired.
   */
  void sortChildren(Comparator comparator) {
    this.comparator = comparator;
    List list = new ArrayList();
    for (int i = 0; i < getChildCount(); i++) {
      list.add(getChildAt(i));
    }
    // The sort is stable, so children that compare equal keep their order.
    Collections.sort(list, new UserObjectComparator(comparator));
    removeAllChildren();
    for (int i = 0; i < list.size(); i++) {
      add((SessionStructureTreeNode) list.get(i));
    }
    builder.getTreeModel().nodeStructureChanged(this);
  }

  /**
   * The session root is never a leaf, so the tree expands it even while the session is empty.
   */
  public boolean isLeaf() {
    return !(getUserObject() instanceof Session) && super.isLeaf();
  }

  /**
   * A transaction sits under its host and path, so it shows only its file name.
   */
  public String toString() {
    if (getUserObject() instanceof Transaction) {
      return ((Transaction) getUserObject()).getFileName();
    }
    return String.valueOf(getUserObject());
  }

  /**
   * Applies a comparator of user objects to tree nodes.
   */
  private static final class UserObjectComparator implements Comparator {
    private Comparator comparator;

    UserObjectComparator(Comparator comparator) {
      this.comparator = comparator;
    }

    public int compare(Object a, Object b) {
      return comparator.compare(((DefaultMutableTreeNode) a).getUserObject(), ((DefaultMutableTreeNode) b).getUserObject());
    }
  }
}
