/*
 * Swing menu action that removes every given model node when it fires. The single-node constructor
 * wraps its node in a one-element array, so both constructors share the same loop.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {
  private ModelNode[] nodes;

  public ClearAction(ModelNode[] nodes) {
    super("Clear", IconCache.loadIcon("Clear", "menu"));
    this.nodes = nodes;
  }

  public ClearAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent actionEvent) {
    for (int i = 0, count = nodes.length; i < count; ++i) {
      ModelNode node = nodes[i];
      node.remove();
    }
  }

}
