/*
 * Passes the desktop's currently selected child window to the frame whenever the desktop reports a
 * selection change.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ChildWindow;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DesktopSelectionListener implements ChangeListener {

	private CharlesFrame frame;

	DesktopSelectionListener(CharlesFrame frame) {
		this.frame = frame;
	}

	public final void stateChanged(ChangeEvent e) {
		// The selected component is expected to be a ChildWindow; when nothing is selected, null
		// is passed on.
		ChildWindow selected = (ChildWindow) frame.desktop.getSelectedFrameComponent();
		frame.onSelectionChange(selected);
	}
}
