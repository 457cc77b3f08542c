/*
 * Tree cell renderer that keeps the default label rendering but swaps the icon from the tree group
 * in IconCache: a generic icon for leaves and an open or closed folder for branches.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // The superclass sets text, colours and selection state first; only the icon is replaced
      // afterwards.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if(value != null) {
         if(leaf) {
            this.setIcon(IconCache.loadIcon("generic", "tree"));
         } else if(expanded) {
            this.setIcon(IconCache.loadIcon("folderopen", "tree"));
         } else {
            this.setIcon(IconCache.loadIcon("folderclosed", "tree"));
         }
      } else {
         // A null value gets no icon.
         this.setIcon(null);
      }

      return this;
   }
}
