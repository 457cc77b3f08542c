/*
 * Swing action that opens an edit action for each selected transaction in the active navigator,
 * one after another.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure3 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure3(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
	}

	public void actionPerformed(ActionEvent event) {
		List selectedNodes = frame.activeNavigator().getSelectedValues();
		// Entries that are not transactions are skipped; with three transactions selected, three
		// separate edit actions run, each given the same event.
		for (int loop = 0; loop < selectedNodes.size(); loop++) {
			if (selectedNodes.get(loop) instanceof Transaction) {
				Transaction transaction = (Transaction) selectedNodes.get(loop);
				EditAction action = new EditAction(transaction);
				action.actionPerformed(event);
			}
		}
	}
}
