/*
 * Copies each received proxy request's event text into the GUI status line.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ProxyStatusListener extends ProxyAdapter {

	private CharlesContext context;
	private CharlesFrame frame;

	ProxyStatusListener(CharlesFrame frame, CharlesContext context) {
		this.context = context;
	}

	public final void receivedRequest(ProxyEvent evt) {
		String msg = evt.toString();
		// Null text is skipped, so the status line keeps its last message.
		if (msg != null)
			context.status(msg);
	}

}
