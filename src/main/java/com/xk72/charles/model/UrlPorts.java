/*
 * Resolves default ports for URLs.
 */
package com.xk72.charles.model;


import java.net.MalformedURLException;
import java.net.URL;

public final class UrlPorts {
	public static int getDefaultPort(URL url) {
		try {
			return url.getDefaultPort();
		}
		catch (NoSuchMethodError nosuchmethoderror) {
			// Reached only when URL.getDefaultPort is missing at run time: https maps to 443,
			// everything else to 80.
			if (url.getProtocol().equals("http"))
				return 80;
			if (url.getProtocol().equals("https"))
				return 443;
			else
				return 80;
		}
	}

	public static URL withDefaultPort(URL url) throws MalformedURLException {
		if (url.getPort() == -1)
			return new URL(url.getProtocol(), url.getHost(), getDefaultPort(url),
					url.getFile() != null ? url.getFile() : "");
		else
			return url;
	}
}
