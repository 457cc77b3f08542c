/*
 * Menu action that hands the selected nodes to a new ValidatorRunner on each invocation and starts
 * validation; a null node array makes it do nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ValidateAction extends AbstractAction {
  private ModelNode[] nodes;

  public ValidateAction(ModelNode[] nodes) {
    super("Validate", IconCache.loadIcon("Validate", "menu"));
    this.nodes = nodes;
  }

  public ValidateAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent e) {
    if (nodes != null) {
      new ValidatorRunner(nodes).startValidation();
    }
  }
}
