/*
 * Sends requests for spoofed host names to a configured address. update rebuilds the list of
 * usable spoofs from the configuration. After that, each request's location is matched against
 * that list when its address or its URL is received, and a match replaces the remote address with
 * the resolved target. update must run before any request arrives, because activeSpoofs has no
 * list until then.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.util.ArrayList;
import java.util.List;

final class DNSSpoofingFilter extends ProxyAdapter implements CharlesToolFilter {

	private List activeSpoofs;
	private DNSSpoofingTool tool;

	public DNSSpoofingFilter(DNSSpoofingTool tool) {
	}

	public final void update(Configuration configuration) {
		// A new list is built on each update, so a spoof removed from the configuration stops
		// applying. Only enabled spoofs with a non-empty name and a non-empty address are kept.
		activeSpoofs = new ArrayList();
		DNSSpoofingTool$DNSSpoofingConfiguration dnsSpoofingConfiguration = (DNSSpoofingTool$DNSSpoofingConfiguration) configuration;
		for (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof : (List<DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof>) dnsSpoofingConfiguration.getSpoofs()) {
			if (spoof.isEnabled() && spoof.getName() != null && spoof.getName().length() > 0
				&& spoof.getAddress() != null && spoof.getAddress().length() > 0) {
				activeSpoofs.add(spoof);
			}
		}
	}

	public final void receivedRequestAddress(ProxyEvent e) throws ProxyException {
		Location l = e.toLocation();
		DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof matched = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) CertificateMatcher.findMatch(l, activeSpoofs);
		if (matched != null) {
			try {
				// Any failure to resolve the address is wrapped in a ProxyException.
				e.setRemoteAddress(SummaryTab.resolveHost(matched.getAddress()));
			} catch (Exception ex) {
				throw new ProxyException(ex);
			}
		}
	}

	public final void receivedRequestURL(ProxyEvent e) throws ProxyException {
		// Receiving the URL runs the same lookup, so a spoof applies on either event.
		receivedRequestAddress(e);
	}

	public final int getOrder() {
		return 70;
	}

}
