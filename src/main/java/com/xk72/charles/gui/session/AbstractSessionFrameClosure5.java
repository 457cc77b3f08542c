/*
 * Swing action that saves the frame's session by calling save with false; the sibling save action
 * passes true instead.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure5 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure5(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
  }

	public void actionPerformed(ActionEvent event) {
    frame.save(false);
	}
}
