/*
 * Renders breakpoint tree rows. A leaf holds a Breakpoint: a pending one gets an upload or
 * download icon by type, a finished one gets its transaction's icon, and the transaction text
 * becomes the label and tooltip.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.IconMap;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconCache;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BreakpointsTreeCellRenderer
  extends CharlesTreeCellRenderer
{
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

    // Only leaves are treated as breakpoints, and branch rows keep the base renderer's look.
    if (leaf)
    {
      DefaultMutableTreeNode node;
      Breakpoint breakpoint;
      String iconName;

      // leaf nodes hold breakpoints
      node = (DefaultMutableTreeNode)value;
      breakpoint = (Breakpoint)node.getUserObject();

      if (!breakpoint.isFinished())
      {
        if (breakpoint.getType() == 1)
        {
          iconName = "breakpoint_upload";
        }
        else
        {
          iconName = "breakpoint_download";
        }
      }
      else
      {
        iconName = IconMap.transactionIcon(breakpoint.getTransaction());
      }

      // If no icon name is found, the icon set by the base renderer stays.
      if (iconName != null)
      {
        setIcon(IconCache.loadIcon(iconName, "tree"));
      }

      if (breakpoint.getTransaction() != null)
      {
        this.setText(breakpoint.getTransaction().toString());
      }
      // The tooltip is always set, and Breakpoint.toString falls back to "Unknown" when there is
      // no transaction.
      this.setToolTipText(breakpoint.toString());
    }

    return this;
  }
}
