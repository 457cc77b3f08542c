/*
 * Renders each session tree row. The base renderer first sets the text and default icon, then, for
 * a tree node holding a model node, the icon named by the icon map replaces the default.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.IconMap;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Session tree renderer: transactions get the icon the icon map names for them, other nodes the
 * generic and folder icons.
 */
public final class SessionTreeCellRenderer extends CharlesTreeCellRenderer {
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof ModelNode) {
      String iconName = IconMap.nodeIcon((ModelNode) ((DefaultMutableTreeNode) value).getUserObject());
      // With no name from the icon map, the icon chosen by the base renderer stays.
      if (iconName != null) {
        setIcon(IconCache.loadIcon(iconName, "tree"));
      }
    }
    return this;
  }
}
