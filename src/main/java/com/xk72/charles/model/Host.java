/*
 * Holds the protocol, host name and two port numbers for the root of a session's path tree, and
 * turns them into a URL, a Location or a display string. The port goes into the URL and toString,
 * while actualPort goes into the Location.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Top of a path tree in a Session: one protocol, host name and port.
 */
public class Host extends Path {
	private static final long serialVersionUID = 1L;

	private String protocol;
	private String hostName;
	private int port = -1;
	private int actualPort = -1;

	public Host() {
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * -1 when the protocol's default port is used.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getActualPort() {
		return actualPort;
	}

	public void setActualPort(int actualPort) {
		this.actualPort = actualPort;
	}

	public URL toURL() throws MalformedURLException {
		// java.net.URL treats port -1 as the protocol's default port, and the path is always "/".
		return new URL(protocol, hostName, port, "/");
	}

	public Location toLocation() {
		return new Location(protocol, hostName, actualPort);
	}

	public String toString() {
		return protocol + "://" + hostName + (port != -1 ? ":" + port : "");
	}
}
