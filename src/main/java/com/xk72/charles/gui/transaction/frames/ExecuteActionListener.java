/*
 * Listener for the Execute button: if the frame has a current EditableTransaction and its editor
 * agrees to close, it starts a TransactionRepeater on that edited transaction.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.repeat.TransactionRepeater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener implements ActionListener {
	private EditTransactionFrame frame;

	ExecuteActionListener(EditTransactionFrame framework) {
		frame = framework;
	}

	public final void actionPerformed(ActionEvent event) {
		EditableTransaction editable = (EditableTransaction) frame.getCurrentView();
		if(editable != null) {
			// When canClose returns false, nothing is started and the click has no effect.
			if(frame.transactionEditor.canClose()) {
				(new TransactionRepeater(editable.getTransaction())).start();
			}
		}
	}
}
