package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Root of the sequence tree; it carries the session as its user object.
 */
final class SessionSequenceTreeBuilderClosure extends DefaultMutableTreeNode {
  private SessionSequenceTreeBuilder builder;

  SessionSequenceTreeBuilderClosure(SessionSequenceTreeBuilder builder, Session session) {
    super(session);
    this.builder = builder;
  }

  /**
   * Never a leaf, so the tree expands the hidden root even while the session is empty.
   */
  public boolean isLeaf() {
    return false;
  }
}
