package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts an editable copy of the transaction next to it in the session and selects it, which opens
 * the edit view; Execute there sends the edited request.
 */
public class EditAction extends AbstractAction {
  private Transaction transaction;

  public EditAction(Transaction transaction) {
    super("Edit");
    this.transaction = transaction;
  }

  public void actionPerformed(ActionEvent e) {
    EditableTransaction editable = new EditableTransaction(transaction);
    // The "Select" property asks for the copy to be selected once added.
    editable.putProperty("Select", Boolean.TRUE);
    // Added to the original's parent, so the copy sits beside it in the session.
    transaction.getParent().addChild(editable);
  }
}
