/*
 * Captures a tree node and, when run, calls its nodeChanged, so the update happens on whichever
 * thread runs this Runnable.
 */
package com.xk72.charles.gui.session.trees;

final class TreeNodeChangeRunnable implements Runnable {
  TreeNodeChangeRunnable(SessionStructureTreeBuilder builder, SessionStructureTreeNode treeNode) {
    this.treeNode = treeNode;
  }

  public final void run() {
    treeNode.nodeChanged();
  }

  private SessionStructureTreeBuilder builder;
  private SessionStructureTreeNode treeNode;
}
