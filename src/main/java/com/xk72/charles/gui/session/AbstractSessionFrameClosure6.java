/*
 * Swing action that saves the frame's session by calling save with true; the sibling save action
 * passes false instead.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure6 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure6(AbstractSessionFrame paramAbstractSessionFrame, String title) {
	  super(title);
    this.frame= paramAbstractSessionFrame;
  }

	public void actionPerformed(ActionEvent event) {
		frame.save(true);
	}
}
