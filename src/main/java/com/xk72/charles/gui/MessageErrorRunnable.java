package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import javax.swing.JOptionPane;

/**
 * Shows an error message in a dialog over the main window.
 */
final class MessageErrorRunnable implements Runnable {
	private GuiContext context;
	private String message;

	MessageErrorRunnable(GuiContext context, String message) {
		this.context = context;
		this.message = message;
	}

	public final void run() {
		// getFrame rather than getInstance, so an error raised before the main window exists does
		// not create it.
		ExtendedJOptionPane.showMessageDialog(CharlesFrame.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
