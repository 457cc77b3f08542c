/*
 * Reflects proxy state changes in the GUI. Throttling and recording changes update their indicator
 * labels and the status line. Recording changes are also passed to the frame with the new and old
 * sessions.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SessionStateListener implements PropertyChangeListener {

	private CharlesContext context;
	private CharlesFrame frame;

	SessionStateListener(CharlesFrame frame, CharlesContext context) {
		this.frame = frame;
		this.context = context;
	}

	public final void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("throttling")) {
			// The new value must be a non-null Boolean for the "throttling" property.
			Boolean b = (Boolean) e.getNewValue();
			if (b.booleanValue()) {
				context.status("Throttling Started");
				frame.throttlingIndicatorLabel.setText("Throttling");
			} else {
				context.status("Throttling Stopped");
				frame.throttlingIndicatorLabel.setText("");
			}
		} else if (e.getPropertyName().equals("recordingSession")) {
			// A non-null new value is the session now recording; null means recording stopped.
			if (e.getNewValue() != null) {
				frame.recordingIndicatorLabel.setText("Recording");
				context.status("Recording Started");
			} else {
				frame.recordingIndicatorLabel.setText("");
				context.status("Recording Stopped");
			}
			// The old session is passed too, so the frame sees both sides of the change. Both are
			// null-safe casts.
			frame.onRecordingStateChange((Session) e.getNewValue(), (Session) e.getOldValue());
		}
	}

}
