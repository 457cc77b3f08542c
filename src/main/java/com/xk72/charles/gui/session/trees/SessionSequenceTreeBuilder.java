/*
 * Mirrors the session's nodes into a flat Swing tree whose root holds one child per model node.
 * The AbstractNodeList hooks keep the DefaultTreeModel in step: initialize builds the root and
 * model, createValue inserts a child, onRemoved detaches it and updateValue marks it changed, each
 * through the model so its listeners hear of the edit. initialize must run before any other hook,
 * since they all use treeModel. pathOf maps a model node back to its tree path.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeSource;
import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 A tree source that shows every node of the session as a direct child of a single root node.
 */
public final class SessionSequenceTreeBuilder extends AbstractNodeList implements TreeSource {
  private DefaultMutableTreeNode rootNode;
  private DefaultTreeModel treeModel;

  public SessionSequenceTreeBuilder(Session session, NodeSelector selector) {
    super(session, selector);
  }

  protected void initialize() {
    rootNode = new SessionSequenceTreeBuilderClosure(this, getSession());
    // DefaultMutableTreeNode refuses insertions with IllegalStateException when children are not
    // allowed, so this is set explicitly on the root.
    rootNode.setAllowsChildren(true);
    treeModel = new DefaultTreeModel(rootNode);
  }

  protected Object createValue(ModelNode obj, int index) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
    // The index must lie between 0 and the root's child count, or insertion fails with an index
    // exception.
    treeModel.insertNodeInto(node, rootNode, index);
    return node;
  }

  protected void onRemoved(int index, Object val) {
    MutableTreeNode node = (MutableTreeNode) val;
    // Throws IllegalArgumentException if the node has already been detached from its parent.
    treeModel.removeNodeFromParent(node);
  }

  /**
   * getValue returns the tree node createValue stored for this model node; the path then runs from
   * the root to it, e.g. [root, node], and is null for an unknown node.
   */
  private synchronized TreePath addExisting(ModelNode newObj) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) getValue(newObj);
    if (node != null)
      return new TreePath(node.getPath());
    return null;
  }

  public TreeModel getModel() {
    return treeModel;
  }

  protected void updateValue(ModelNode modelNode, Object val) {
    TreeNode node = (TreeNode) val;
    treeModel.nodeChanged(node);
  }

  public TreePath pathOf(Object obj) {
    return addExisting((ModelNode) obj);
  }
}
