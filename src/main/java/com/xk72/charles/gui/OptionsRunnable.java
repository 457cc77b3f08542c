package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import javax.swing.JOptionPane;

/**
 * Asks the user to pick one of the options and leaves the chosen index in the context.
 */
final class OptionsRunnable implements Runnable {
	private GuiContext context;
	private String message;
	private String title;
	private int optionType;
	private String[] options;
	private String defaultOption;

	OptionsRunnable(GuiContext context, String message, String title, int optionType, String[] options, String defaultOption) {
		this.context = context;
		this.message = message;
		this.title = title;
		this.optionType = optionType;
		this.options = options;
		this.defaultOption = defaultOption;
	}

	public final void run() {
		// The caller reads optionResult once this has run. getFrame is used so that no main window
		// is created.
		context.optionResult = ExtendedJOptionPane.showOptionDialog(CharlesFrame.getFrame(), message, title, optionType,
				JOptionPane.QUESTION_MESSAGE, null, options, defaultOption);
	}
}
