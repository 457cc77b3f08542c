/*
 * Captures a tree node and a model node, and when run asks that tree node to add the model node to
 * itself.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class TreeNodeAddRunnable implements Runnable {
  TreeNodeAddRunnable(SessionStructureTreeBuilder builder, SessionStructureTreeNode treeNode, ModelNode node) {
    this.treeNode = treeNode;
    this.node = node;
  }

  public final void run() {
    treeNode.addNode(node);
  }

  private SessionStructureTreeBuilder builder;
  private SessionStructureTreeNode treeNode;
  private ModelNode node;
}
