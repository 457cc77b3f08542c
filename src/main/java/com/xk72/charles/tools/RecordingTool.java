package com.xk72.charles.tools;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Recording as a tool: active while the proxy manager records into a session. The recording itself
 * is done by the proxy manager.
 */
public class RecordingTool extends CharlesTool {
	private Action action;

	public RecordingTool() {
		super("Recording");
	}

	public boolean isActive() {
		return ctx.getProxyManager().getRecordingSession() != null;
	}

	/**
	 * Turning recording on records into a new session; turning it off stops recording.
	 */
	public void activate(boolean active) {
		ProxyManager proxyManager = ctx.getProxyManager();
		// Also keeps a second "on" from replacing the session already in use.
		if (active == isActive())
			return;
		// Each start records into a new empty session, and stopping clears it.
		proxyManager.setRecordingSession(active ? ctx.getFileManager().createEmptySession() : null);
		update();
	}

	public void update() {
		if (isActive())
			fireToolActivated();
		else
			fireToolDeactivated();
	}

	public Action getAction() {
		if (action == null) {
			action = new AbstractAction(getName()) {
				public void actionPerformed(ActionEvent e) {
					// Toggles from the current state, so the action still works if recording
					// changed elsewhere.
					activate(!isActive());
				}
			};
		}
		return action;
	}

	protected Configuration newConfiguration() {
		// Recording has no settings of its own to store.
		return null;
	}
}
