/*
 * Swing menu action that keeps the given nodes and removes the rest of their siblings. For each
 * selected node it walks that node's parent's children. A sibling is kept when it is one of the
 * selected nodes or an ancestor of one; all other siblings are removed.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class ClearOthersAction extends AbstractAction {
  private ModelNode[] nodes;

  public ClearOthersAction(ModelNode[] nodes) {
    super("Clear Others", IconCache.loadIcon("ClearOthers", "menu"));
    this.nodes = nodes;
  }

  public ClearOthersAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent event) {
    for (int count = this.nodes.length, i = 0; i < count; ++i) {
      // Copying the children into a new list keeps the loop's size and indices fixed while
      // siblings are removed from the parent.
      ArrayList<ModelNode> siblings = new ArrayList<ModelNode>(nodes[i].getParent().getChildren());

      // Remove every sibling that is neither a selected node nor an ancestor of one
      siblingLoop: for (int siblingCount = siblings.size(), j = 0; j < siblingCount; ++j) {
        ModelNode sibling = siblings.get(j);

        for (int k = 0; k < nodes.length; ++k) {
          // Walks up from each selected node to the root, so a sibling that contains a selected
          // node deeper down is also kept.
          for (ModelNode ancestor = nodes[k]; ancestor != null; ancestor = ancestor.getParent()) {
            if (sibling == ancestor) {
              continue siblingLoop;
            }
          }
        }

        sibling.remove();
      }
    }

  }
}
