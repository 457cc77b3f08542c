/*
 * Swing action that validates whatever the active navigator has selected, passing all selected
 * nodes at once to a single validate action.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.ValidateAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure4 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure4(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
	}

	public void actionPerformed(ActionEvent event) {
		// The selection is read when the action fires, so it reflects the rows selected at that
		// moment.
		List selectedNodes = frame.activeNavigator().getSelectedValues();
		ValidateAction action = new ValidateAction(AbstractSessionFrame.toModelNodeArray(selectedNodes));
		action.actionPerformed(event);
	}
}
