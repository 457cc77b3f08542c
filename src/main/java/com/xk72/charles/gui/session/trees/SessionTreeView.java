package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeSource;

import javax.swing.tree.TreeSelectionModel;

public final class SessionTreeView extends TreeNavigator {
  public SessionTreeView(TreeSource treeSource) {
    super(treeSource);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    // With the root hidden and root handles on, each top-level child gets its own expand handle as
    // if it were a root.
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    tree.setCellRenderer(new SessionTreeCellRenderer());
    // Several rows may be selected at once, not only a contiguous run.
    tree.addTreeExpansionListener(new AutoExpandTreeListener());
  }
}
