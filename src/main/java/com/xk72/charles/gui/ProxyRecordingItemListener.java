/*
 * Starts or stops proxy recording from a toggle control. Selecting it records into the session of
 * the currently selected session frame, and deselecting it clears the recording session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyRecordingItemListener implements ItemListener {

	private CharlesContext context;

	private CharlesFrame frame;

	private CharlesToolbar toolbar;

	ProxyRecordingItemListener(CharlesToolbar toolbar, CharlesFrame frame, CharlesContext context) {
		this.frame = frame;
		this.context = context;
	}

	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			/* are we in a session frame? */
			ChildWindow frame;
			// The local variable frame hides the field, so the field is reached as this.frame.
			// With no selected frame, or a frame that is not a SessionFrame, nothing is recorded.
			if ((frame = this.frame.getSelectedFrame()) != null)
				if (frame instanceof SessionFrame)
					context.getProxyManager().setRecordingSession(((SessionFrame) frame).getSession());
		} else {
			/* are we recording? */
			if (context.getProxyManager().getRecordingSession() != null)
				context.getProxyManager().setRecordingSession((Session) null);
		}
	}
}
