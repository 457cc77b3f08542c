/*
 * Passes the integer new value of each property change to the frame's transaction view panel as
 * its view mode, so the event's new value must be an Integer.
 */
package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PanelSizeListener implements PropertyChangeListener {
	private SessionFrame frame;

	PanelSizeListener(SessionFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		int pos = ((Integer) e.getNewValue()).intValue();
		frame.transactionViewPanel.setViewMode(pos);
	}

}
