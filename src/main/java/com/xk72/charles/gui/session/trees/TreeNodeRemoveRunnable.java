/*
 * Captures a tree node and a model node, and when run asks that tree node to remove the model node
 * from itself.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class TreeNodeRemoveRunnable implements Runnable {
  TreeNodeRemoveRunnable(SessionStructureTreeBuilder builder, SessionStructureTreeNode treeNode, ModelNode node) {
    this.treeNode = treeNode;
    this.node = node;
  }

  public final void run() {
    treeNode.removeNode(node);
  }

  private SessionStructureTreeBuilder builder;
  private SessionStructureTreeNode treeNode;
  private ModelNode node;
}
