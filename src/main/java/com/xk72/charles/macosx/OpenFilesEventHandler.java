/*
 * Passes the files the system asks the application to open to the file manager's import; an import
 * IOException is only printed, so the event still completes.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AppEvent.OpenFilesEvent;
import com.apple.eawt.OpenFilesHandler;
import com.xk72.charles.CharlesContext;

import java.io.IOException;

final class OpenFilesEventHandler implements OpenFilesHandler {
	private b integration;
	
	OpenFilesEventHandler(final b integration) {
	}

	public final void openFiles(final OpenFilesEvent event) {
		try {
			CharlesContext.getInstance().getFileManager().importFileList(event.getFiles());
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
