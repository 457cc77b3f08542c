/*
 * Sets a button's selected state from a Boolean property's new value.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class ToggleButtonSync implements PropertyChangeListener {

	private AbstractButton button;
	private CharlesToolbar toolbar;

	ToggleButtonSync(CharlesToolbar toolbar, AbstractButton button) {
		this.button = button;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// The new value must be a non-null Boolean, or the unboxing fails.
		button.setSelected(((Boolean) evt.getNewValue()).booleanValue());
	}
}
