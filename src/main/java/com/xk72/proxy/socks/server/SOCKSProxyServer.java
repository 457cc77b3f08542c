/*
 * Runs a SOCKS listener on a socket proxy server and gives each connection a new
 * SocksRequestHandler. It also holds the routing settings those handlers read directly: whether
 * connections go through the HTTP proxy, which ports are routed, and whether the common HTTP ports
 * are routed automatically. main starts it on port 1080, or on the port given as the first
 * argument.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.CertificateSource;

import java.io.IOException;
import java.util.Collection;

public class SOCKSProxyServer extends SocketProxyServer implements CertificateSource {
	private static int SOCKS5_VERSION = 5;
	private static int SOCKS4_VERSION = 4;
	private static int CMD_CONNECT = 1;
	private static int ATYP_IPV4 = 1;
	private static int ATYP_DOMAIN = 3;
	private static int ATYP_IPV6 = 4;

	/**
	 * SocksRequestHandler reads these fields directly. A connection is tunnelled only with
	 * httpForwardingEnabled set, and only for a port in forwardedPorts or, with
	 * httpPortsAutoForward set, one of 80, 8080, 443 or 8443.
	 */
	boolean httpForwardingEnabled;
	int[] forwardedPorts;
	boolean httpPortsAutoForward;

	private boolean logTraffic;
	private Collection listeners;

	public SOCKSProxyServer() {
		setDebugEnabled(true);
	}

	public static void main(String[] args) throws IOException {
		int port = 1080;
		// A non-numeric argument makes parseInt throw NumberFormatException before anything
		// listens.
		if(args.length > 0)
			port = Integer.parseInt(args[0]);
		SOCKSProxyServer server = new SOCKSProxyServer();
		server.listenOnPort(port);
		System.out.println("Started SOCKS proxy on " + port);
	}

	/**
	 * This server is passed twice, once as the source of the SOCKS routing settings and once as
	 * the owning socket server.
	 */
	protected final RequestHandler createRequestHandler() {
		return new SocksRequestHandler(this, this);
	}

	private boolean isHttpForwardingEnabled() {
		return httpForwardingEnabled;
	}

	public final void setHttpForwardingEnabled(boolean httpForwardingEnabled) {
		this.httpForwardingEnabled = httpForwardingEnabled;
	}

	private int[] getForwardedPorts() {
		return forwardedPorts;
	}

	public final void setForwardedPorts(int[] forwardedPorts) {
		this.forwardedPorts = forwardedPorts;
	}

	private boolean isHttpPortsAutoForward() {
		return httpPortsAutoForward;
	}

	public final void setHttpPortsAutoForward(boolean httpPortsAutoForward) {
		this.httpPortsAutoForward = httpPortsAutoForward;
	}

	public final boolean hasCertificates() {
		return logTraffic;
	}

	public final void setLogTraffic(boolean logTraffic) {
		this.logTraffic = logTraffic;
	}

	public final Collection getCertificates() {
		return listeners;
	}

	public final void setListeners(Collection listeners) {
		this.listeners = listeners;
	}
}
