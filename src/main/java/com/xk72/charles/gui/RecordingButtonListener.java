/*
 * Keeps a button's selected state in step with a property: any non-null new value, such as a
 * session, selects the button.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class RecordingButtonListener implements PropertyChangeListener {

	private AbstractButton button;
	private CharlesToolbar toolbar;

	RecordingButtonListener(CharlesToolbar toolbar, AbstractButton button) {
		this.button = button;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// A null new value, for example when recording stops, deselects the button.
		button.setSelected((evt.getNewValue() != null));
	}
}
