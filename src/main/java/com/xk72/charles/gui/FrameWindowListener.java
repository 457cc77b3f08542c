/*
 * Handles main-window events. Closing the window exits the application, and minimising hides the
 * window when minimise-to-tray is enabled.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.win32.Win32NativeSupport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameWindowListener extends WindowAdapter {

	private CharlesFrame frame;
	private CharlesContext context;

	FrameWindowListener(CharlesFrame frame, CharlesContext context) {
		this.frame = frame;
		this.context = context;
	}

	public final void windowClosing(WindowEvent evt) {
		// Exits with status 0, with force set to false.
		context.exit(0, false);
	}

	public final void windowIconified(WindowEvent evt) {
		// Both conditions must hold: the tray option must be set and the native library must be
		// loaded. Otherwise the window minimises normally.
		if (context.getConfiguration().getUserInterfaceConfiguration().isMinimiseToTray() && Win32NativeSupport.isLibraryLoaded()) {
			frame.setVisible(false);
		}
	}
}
