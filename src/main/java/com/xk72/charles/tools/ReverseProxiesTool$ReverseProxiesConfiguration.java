/*
 * Holds the saved on/off flag and the reverse proxy list. A fresh configuration is off with an
 * empty list, and setReverseProxies keeps whatever list it is given.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Reverse Proxies settings: whether they run, and the list of ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy.
 */
public class ReverseProxiesTool$ReverseProxiesConfiguration extends AbstractConfiguration {
	private boolean active;
	private List reverseProxies = new ArrayList();

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List getReverseProxies() {
		return reverseProxies;
	}

	public void setReverseProxies(List reverseProxies) {
		this.reverseProxies = reverseProxies;
	}
}
