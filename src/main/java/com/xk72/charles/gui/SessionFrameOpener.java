/*
 * Opens a desktop window for each imported, opened or created session by adding a new session
 * frame to the main frame. Validator sessions get a validator frame when imported or opened.
 */
package com.xk72.charles.gui;

import com.xk72.charles.SessionListener;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;

import java.io.File;

final class SessionFrameOpener implements SessionListener {

	private CharlesFrame frame;

	SessionFrameOpener(CharlesFrame frame) {
		this.frame = frame;
	}

	/**
	 * The imported file is passed to the frame along with the session.
	 */
	public final void onFileImported(Session session, File associatedFile) {
		AbstractSessionFrame sessionFrame;
		// The frame type is chosen from the session's runtime type, so validator sessions get
		// their own view.
		if (session instanceof ValidatorSession)
			sessionFrame = new ValidatorSessionFrame((ValidatorSession) session, associatedFile);
		else
			sessionFrame = new SessionFrame(session, associatedFile);

		frame.addFrame(sessionFrame);
	}

	public final void onSessionOpened(Session session) {
		AbstractSessionFrame sessionFrame;
		if (session instanceof ValidatorSession)
			sessionFrame = new ValidatorSessionFrame((ValidatorSession) session);
		else
			sessionFrame = new SessionFrame(session);

		frame.addFrame(sessionFrame);
	}

	/**
	 * Always builds a plain SessionFrame, with no validator check, unlike the two methods above.
	 */
	public final void onSessionCreated(Session session) {
		SessionFrame sessionFrame = new SessionFrame(session);
		frame.addFrame(sessionFrame);
	}

}
