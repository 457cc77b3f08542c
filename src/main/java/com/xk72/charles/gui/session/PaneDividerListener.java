/*
 * Saves the split pane divider position separately for each orientation, so each layout keeps its
 * own stored position.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

// Updates the UserInterfaceConfiguration when the split pane divider is moved
final class PaneDividerListener implements PropertyChangeListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	PaneDividerListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.frame = frame;
		this.configuration = configuration;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// Orientation 1 is JSplitPane.HORIZONTAL_SPLIT, side by side; any other value goes to the
		// vertical key. The new value must be a Number.
		if (frame.splitPane.getOrientation() == 1)
			this.configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number) event.getNewValue()).intValue());
		else
			this.configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", ((Number) event.getNewValue()).intValue());
	}

}
