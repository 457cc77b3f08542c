package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeNavigator;

import javax.swing.tree.TreeSelectionModel;

/**
 * Navigator over the flat sequence tree: every transaction is one row under a hidden root.
 */
public final class SequenceTreeNavigator extends TreeNavigator {
  public SequenceTreeNavigator(SessionSequenceTreeBuilder builder) {
    super(builder);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.setCellRenderer(new SessionTreeCellRenderer());
  }
}
