package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.repeat.TransactionRepeater;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sends the transactions under the given nodes again; the results are recorded like live traffic.
 */
public class RepeatAction extends AbstractAction {
  private ModelNode[] nodes;

  public RepeatAction(ModelNode[] nodes) {
    super("Repeat");
    this.nodes = nodes;
  }

  public RepeatAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent e) {
    // Each action run builds a new repeater over the same nodes.
    new TransactionRepeater(nodes).start();
  }
}
