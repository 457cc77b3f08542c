/*
 * Repeater with adjustable iteration count and concurrency, both defaulting to 1, that always runs
 * its work on a ConfigurableRepeatThread and can route results to a chosen session. That thread
 * reads the package-private fields directly, so set them before start.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.SessionRecordingListener;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyServer;

import java.util.List;

public final class ConfigurableRepeater extends TransactionRepeater {
	int iterations;
	int concurrency;
	private Session session;

	private ConfigurableRepeater(List list) {
		super(list);
		iterations = 1;
		concurrency = 1;
	}

	private ConfigurableRepeater(Transaction transaction) {
		super(transaction);
		iterations = 1;
		concurrency = 1;
	}

	public ConfigurableRepeater(ModelNode amodelnode[]) {
		super(amodelnode);
		iterations = 1;
		concurrency = 1;
	}

	public final void setSession(Session session1) {
		session = session1;
	}

	/**
	 * Unlike the parent, even a single transaction goes through the thread, and no Select property
	 * is added.
	 */
	public final void start() {
		if (!transactions.isEmpty()) {
			ConfigurableRepeatThread configurablerepeatthread = new ConfigurableRepeatThread(this, (new StringBuffer())
					.append("Repeat of ").append(transactions.size()).append(" transactions").toString());
			configurablerepeatthread.start();
		}
	}

	protected final void prepareEvent(Transaction transaction, ProxyServer proxyserver, ProxyEvent proxyevent) {
		super.prepareEvent(transaction, proxyserver, proxyevent);
		// With a session set, each event carries a SessionRecordingListener for it under the
		// recording-listener attribute, set before the connect event fires.
		if (session != null)
			proxyevent.setAttribute("com.xk72.charles.ProxyManager.RECORDING_LISTENER", new SessionRecordingListener(session));
	}

	private int getConcurrency() {
		return concurrency;
	}

	/**
	 * Must be nonzero, since the thread divides iterations by it.
	 */
	public final void setConcurrency(int i) {
		concurrency = i;
	}

	private int getIterations() {
		return iterations;
	}

	public final void setIterations(int i) {
		iterations = i;
	}
}
