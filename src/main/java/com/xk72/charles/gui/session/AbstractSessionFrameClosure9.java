/*
 * Swing action that switches the frame's navigation tabs to the first tab, index zero, whatever
 * tab is showing.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure9 extends AbstractAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure9(AbstractSessionFrame paramAbstractSessionFrame, String title) {
		super(title);
    this.frame= paramAbstractSessionFrame;
	}

	public void actionPerformed(ActionEvent event) {
		frame.navTabs.setSelectedIndex(0);
	}
}
