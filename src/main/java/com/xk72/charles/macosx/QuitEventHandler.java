/*
 * Routes a system quit request to the frame's quit action and then cancels the system quit, so
 * shutting down happens only through that action.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AppEvent.QuitEvent;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class QuitEventHandler implements QuitHandler {
	private CharlesFrame frame;
	private b owner;
	
	QuitEventHandler(final b owner, final CharlesFrame frame) {
		this.frame = frame;
	}

	public final void handleQuitRequestWith(final QuitEvent quitEvent, final QuitResponse response) {
		frame.quitAction.actionPerformed(new ActionEvent(frame, 0, null));
		response.cancelQuit();
	}
}
