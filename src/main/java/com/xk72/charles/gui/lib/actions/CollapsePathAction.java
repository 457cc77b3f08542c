/*
 * Menu action that collapses each given tree path and its whole subtree by calling
 * TreeLinker.expandSubtree with false. The one-argument constructor captures the tree's selection
 * when the action is built, not when it runs.
 */
package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.lib.TreeLinker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CollapsePathAction extends AbstractAction {
  private JTree tree;
  
  private TreePath[] paths;
  
  public CollapsePathAction(JTree paramJTree) {
    this(paramJTree, paramJTree.getSelectionPaths());
  }
  
  public CollapsePathAction(JTree paramJTree, TreePath[] paramArrayOfTreePath) {
    super("Collapse All", IconCache.loadIcon("Collapse", "menu"));
    this.tree = paramJTree;
    this.paths = paramArrayOfTreePath;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent) {
    for (int i = 0; i < this.paths.length; i++) {
      TreePath treePath = this.paths[i];
      TreeLinker.expandSubtree(this.tree, treePath, false);
    } 
  }
}
