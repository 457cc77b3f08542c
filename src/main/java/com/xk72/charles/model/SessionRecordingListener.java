/*
 * Specializes TransactionProxyListener with a fixed Session, supplied at construction and returned
 * by getSession.
 */
package com.xk72.charles.model;

public final class SessionRecordingListener extends TransactionProxyListener {
	private Session session;

	public SessionRecordingListener(Session session) {
		this.session = session;
	}

	protected final Session getSession() {
		return session;
	}
}
