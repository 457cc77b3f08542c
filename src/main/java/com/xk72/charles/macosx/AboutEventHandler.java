/*
 * Forwards the macOS application-menu About event to the main frame's about action, so it runs the
 * same code as the in-window command.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent.AboutEvent;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class AboutEventHandler implements AboutHandler {
	private CharlesFrame frame;
	private b owner;
	
	AboutEventHandler(final b owner, final CharlesFrame frame) {
		this.frame = frame;
	}

	public final void handleAbout(final AboutEvent e) {
		frame.aboutCharlesAction.actionPerformed(new ActionEvent(frame, 0, null));
	}
}
