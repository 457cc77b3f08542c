/*
 * Creates a transaction diff view with a null argument and places its component in a new 900 by
 * 650 window that is disposed when closed. It loads the nodes given at construction before the
 * window is shown.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.diff.TransactionDiffViewFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Opens a window comparing two transactions side by side.
 */
public class DiffAction extends AbstractAction {
  private ModelNode[] nodes;

  public DiffAction(ModelNode[] nodes) {
    super("Diff");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    TransactionDiffViewFrame diffFrame = new TransactionDiffViewFrame(null);
    JFrame window = new JFrame("Diff");
    window.getContentPane().add(diffFrame.getComponent());
    window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    window.setSize(900, 650);
    window.setLocationByPlatform(true);
    diffFrame.view(nodes);
    window.setVisible(true);
  }
}
