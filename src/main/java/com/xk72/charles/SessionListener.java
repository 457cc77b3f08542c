package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.File;

/**
 * Notified when Sessions are opened, imported or created.
 */
public interface SessionListener {

	/**
	 * @param session now opened
	 */
	public void onSessionOpened(Session session);

	/**
	 * @param session now imported
	 * @param file the file which was imported
	 */
	public void onFileImported(Session session, File file);

	/**
	 * @param session now created
	 */
	public void onSessionCreated(Session session);
}
