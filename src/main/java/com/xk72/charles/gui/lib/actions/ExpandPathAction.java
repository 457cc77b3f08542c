/*
 * Menu action that expands each given tree path and all of its descendants through
 * TreeLinker.expandSubtree with true, by default using the selection captured at construction.
 * containsExpandablePath lets a caller decide whether the action applies, by checking whether any
 * path ends at a node that the tree model reports as a non-leaf.
 */
package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.lib.TreeLinker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExpandPathAction extends AbstractAction {
  private JTree tree;
  
  private TreePath[] paths;
  
  public ExpandPathAction(JTree paramJTree) {
    this(paramJTree, paramJTree.getSelectionPaths());
  }
  
  public ExpandPathAction(JTree paramJTree, TreePath[] paramArrayOfTreePath) {
    super("Expand All", IconCache.loadIcon("Expand", "menu"));
    this.tree = paramJTree;
    this.paths = paramArrayOfTreePath;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent) {
    for (int i = 0; i < this.paths.length; i++) {
      TreePath treePath = this.paths[i];
      TreeLinker.expandSubtree(this.tree, treePath, true);
    } 
  }
  
  public static boolean containsExpandablePath(JTree paramJTree, TreePath[] paramArrayOfTreePath) {
    for (int i = 0; i < paramArrayOfTreePath.length; i++) {
      TreePath treePath = paramArrayOfTreePath[i];
      Object object = treePath.getLastPathComponent();
      // Returns at the first non-leaf; an empty array gives false.
      if (!paramJTree.getModel().isLeaf(object))
        return true; 
    } 
    return false;
  }
}
