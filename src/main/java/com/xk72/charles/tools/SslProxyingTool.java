/*
 * Turns SSL proxying on or off for a host by editing the SSL location list in the proxy
 * configuration. Every method first reduces the given location to a host pattern, then looks it up
 * among the configured patterns with CertificateMatcher.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

public final class SslProxyingTool implements LocationSelectingTool {
	public final void activatePreferSelectedHosts() {
	}

	public final String getName() {
		return "SSL Proxying";
	}

	public final boolean isSelectedLocation(Location location) {
		final ProxyConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();

		final Location hostLocation = location.toHostPattern();
		LocationMatch match = CertificateMatcher.findMatch(hostLocation, configuration.getSSLLocations().getLocationPatterns(), false);
		// A host counts as selected only if a matching pattern exists and is enabled.
		return match != null && match.isEnabled();
	}

	public final boolean selectLocation(Location location) {
		final ProxyConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
		// The host pattern is cloned before its protocol is cleared, so the Location returned by
		// toHostPattern is left unchanged.
		Location hostLocation = location.toHostPattern().clone();
		hostLocation.setProtocol(null);
		LocationMatch match = CertificateMatcher.findMatch(hostLocation, configuration.getSSLLocations().getLocationPatterns(), false);
		// No match: a new entry is added. Disabled match on exactly this pattern: it is
		// re-enabled. Disabled match on a different pattern: a new exact entry is added beside it.
		// Enabled match: nothing changes and false is returned.
		if (match == null) {
			configuration.getSSLLocations().add(new DefaultLocationMatch(hostLocation));
		} else {
			if (!match.isEnabled()) {
				if (match.getLocation() == null || !match.getLocation().equals(hostLocation)) {
					configuration.getSSLLocations().add(new DefaultLocationMatch(hostLocation));
				} else {
					match.setEnabled(true);
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public final boolean deselectLocation(Location location) {
		final ProxyConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();

		final Location hostLocation = location.toHostPattern();
		final LocationMatch locationMatch = CertificateMatcher.findMatch(hostLocation, configuration.getSSLLocations().getLocationPatterns());
		if (locationMatch != null) {
			// Removes whichever entry the matcher returns; true is returned whether or not
			// anything was removed.
			configuration.getSSLLocations().remove(locationMatch);
		}
		return true;
	}
}
