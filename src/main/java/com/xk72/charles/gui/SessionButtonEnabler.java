/*
 * Enables a button only while the frame reported by a property change is a session frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

final class SessionButtonEnabler implements PropertyChangeListener {

	private AbstractButton button;
	private CharlesToolbar toolbar;

	SessionButtonEnabler(CharlesToolbar toolbar, AbstractButton button) {
		this.button = button;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// The new value must be a JComponent or null, or the cast fails.
		JComponent frame = (JComponent) evt.getNewValue();
		// Null and frames of any other type disable the button.
		button.setEnabled((frame != null && frame instanceof SessionFrame));
	}
}
