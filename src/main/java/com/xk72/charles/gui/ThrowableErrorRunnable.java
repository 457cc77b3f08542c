package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import javax.swing.JOptionPane;

/**
 * Shows an exception in an error dialog over the main window.
 */
final class ThrowableErrorRunnable implements Runnable {
	private GuiContext context;
	private Throwable error;

	ThrowableErrorRunnable(GuiContext context, Throwable error) {
		this.context = context;
		this.error = error;
	}

	public final void run() {
		// The trace goes to standard error before the dialog opens. The dialog is given the
		// Throwable itself as its message.
		error.printStackTrace();
		ExtendedJOptionPane.showMessageDialog(CharlesFrame.getFrame(), error, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
