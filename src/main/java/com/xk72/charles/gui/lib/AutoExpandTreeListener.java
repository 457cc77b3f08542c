/*
 * Expands, on each tree expansion, a node's only child, so a chain of single-child nodes opens in
 * one step. The event source must be a JTree.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class AutoExpandTreeListener implements TreeExpansionListener
{
   public void treeExpanded(TreeExpansionEvent event)
   {
      TreePath path = event.getPath();
      Object parent = path.getLastPathComponent();
      JTree tree = (JTree) event.getSource();
      TreeModel model = tree.getModel();
      // Each nested expandPath fires treeExpanded again, so the cascade runs on until it reaches a
      // node with zero or several children, or a leaf.
      if (model.getChildCount(parent) == 1)
      {
         tree.expandPath(path.pathByAddingChild(model.getChild(parent, 0)));
      }
   }

   public void treeCollapsed(TreeExpansionEvent event)
   {
   }

}
