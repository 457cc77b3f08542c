package com.xk72.charles.gui;

/**
 * Puts a message on the main window's status line, once the window exists.
 */
final class StatusRunnable implements Runnable {
	private GuiContext context;
	private String message;

	StatusRunnable(GuiContext context, String message) {
		this.context = context;
		this.message = message;
	}

	public final void run() {
		CharlesFrame frame = CharlesFrame.getFrame();
		// A message sent before the main window exists is dropped, not queued.
		if (frame != null) {
			frame.setStatus(message);
		}
	}
}
