/*
 * Swing action that hands the active navigator's current selection, converted to a model node
 * array, to a single advanced repeat action and runs it with the triggering event.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure2 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure2(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
	}

	public void actionPerformed(ActionEvent event) {
		// The selection is read when the action fires, so it reflects the rows chosen at that
		// moment.
		List selectedNodes = frame.activeNavigator().getSelectedValues();
		AdvancedRepeatAction action = new AdvancedRepeatAction(AbstractSessionFrame.toModelNodeArray(selectedNodes));
		action.actionPerformed(event);
	}
}
