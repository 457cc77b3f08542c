/*
 * Listener for the Revert button: it replaces the edited transaction with a clone of its source
 * transaction and then redraws the frame so the editor shows the restored request.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RevertActionListener implements ActionListener {
	private EditTransactionFrame frame;

	RevertActionListener(EditTransactionFrame framework) {
		frame = framework;
	}

	public final void actionPerformed(ActionEvent event) {
		EditableTransaction editable = (EditableTransaction) frame.getCurrentView();
		if(editable != null) {
			// The source itself is never installed as the working transaction; a clone of it is.
			editable.setTransaction((Transaction) editable.getSource().clone());
			frame.refreshView();
		}
	}
}
