/*
 * Removes cookies in both directions for transactions that the block-cookies tool covers: the
 * Cookie request header on the way out and the Set-Cookie header in the response.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class CookieBlockingFilter extends ProxyAdapter implements CharlesToolFilter {

	private BlockCookiesTool tool;

	public CookieBlockingFilter(BlockCookiesTool tool) {
		this.tool = tool;
	}

	public final void update(Configuration configuration) {
	}

	public final void receivedRequestHeader(ProxyEvent e) {
		if (tool.isActiveFor(e)) {
			e.getRequestHeader().removeField("Cookie");
		}
	}

	/**
	 * isActiveFor is checked again here, so the response is judged apart from the request.
	 */
	public final void receivedResponseHeader(ProxyEvent e) {
		if (tool.isActiveFor(e)) {
			e.getResponseHeader().removeField("Set-Cookie");
		}
	}

	public final int getOrder() {
		return 100;
	}

}
