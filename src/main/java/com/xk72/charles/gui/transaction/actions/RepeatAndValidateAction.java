package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Fetches the documents of the given validation results again and validates the fresh responses.
 */
public class RepeatAndValidateAction extends AbstractAction {
  private ModelNode[] nodes;

  public RepeatAndValidateAction(ModelNode[] nodes) {
    super("Repeat & Validate");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    // Null nodes do nothing.
    if (nodes != null) {
      ValidatorRunner runner = new ValidatorRunner(nodes);
      // Fetching the source again makes validation run on fresh responses rather than the recorded
      // ones.
      runner.enableFetchSource(true);
      runner.startValidation();
    }
  }
}
