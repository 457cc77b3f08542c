/*
 * Listener for an edit frame's Cancel button: it takes the frame's current view as an
 * EditableTransaction and, if there is one, removes it and then clears the frame.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private EditTransactionFrame frame;

	CancelActionListener(EditTransactionFrame framework) {
		frame = framework;
	}

	public final void actionPerformed(ActionEvent event) {
		EditableTransaction editable = (EditableTransaction) frame.getCurrentView();
		// With no current view there is nothing to cancel, so the click does nothing.
		if(editable != null) {
			editable.remove();
			frame.clear();
		}
	}
}
