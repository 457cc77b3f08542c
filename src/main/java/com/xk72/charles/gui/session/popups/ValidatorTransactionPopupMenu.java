/*
 * Context menu for one validator transaction. It offers the source transaction's URL copy action
 * and a repeat-and-validate action for the menu's node.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.net.Location;

import java.awt.Component;

public class ValidatorTransactionPopupMenu extends AbstractModelNodePopupMenu {
  private ValidatorTransaction transaction;

  public ValidatorTransactionPopupMenu(ValidatorTransaction transaction, Navigator navigator) {
    super(transaction, navigator);
    this.transaction = transaction;
  }

  protected void prepare(Component component) {
    // The URL is copied from the transaction returned by getSource(), not from the validator
    // transaction itself.
    add(new CopyURLAction(transaction.getSource()));
    add(new RepeatAndValidateAction(nodes));
  }

  protected Location toLocation() {
    // Throws because prepare() here adds no item that needs a single location.
    throw new UnsupportedOperationException();
  }

}
