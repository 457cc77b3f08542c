/*
 * Swing action that asks the frame it was built for to close itself.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure7 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure7(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
	}

	public void actionPerformed(ActionEvent event) {
		// If a listener vetoes the close, the exception is swallowed and the frame simply stays
		// open with no message.
		try {
			frame.setClosed(true);
		} catch (PropertyVetoException e) {

    }
  }
}
