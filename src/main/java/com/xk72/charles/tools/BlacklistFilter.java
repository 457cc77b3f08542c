/*
 * Aborts any proxied request whose location the blacklist tool has selected, as soon as the
 * request header arrives, so nothing further is done for that transaction.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class BlacklistFilter extends ProxyAdapter implements CharlesToolFilter {

	private BlacklistTool tool;

	BlacklistFilter(BlacklistTool tool) {
		this.tool = tool;
	}

	public final void update(Configuration configuration) {
		;
	}

	/**
	 * Throwing ProxyAbortException ends the transaction here, and its message includes the event's
	 * string form.
	 */
	public final void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
		if (tool.isSelectedLocation(event.toLocation())) {
			throw new ProxyAbortException("Blacklisted " + event.toString());
		}
	}

	public final int getOrder() {
		return 60;
	}

}
