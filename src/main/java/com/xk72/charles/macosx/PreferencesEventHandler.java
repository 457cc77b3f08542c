/*
 * Forwards the macOS application-menu Preferences event to the main frame's preferences action,
 * wrapping it in an ActionEvent whose source is the frame.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AppEvent.PreferencesEvent;
import com.apple.eawt.PreferencesHandler;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class PreferencesEventHandler implements PreferencesHandler {
	private CharlesFrame frame;
	private b owner;
	
	PreferencesEventHandler(final b owner, final CharlesFrame frame) {
		this.frame = frame;
	}

	public final void handlePreferences(final PreferencesEvent preferencesEvent) {
		frame.preferencesAction.actionPerformed(new ActionEvent(frame, 0, null));
	}
}
