/*
 * Lets the SSL HTTP proxy handler serve a socket already opened by a SOCKS request, using the
 * SOCKS target host and port wherever the stream lacks them: a synthetic CONNECT line when there
 * is no request line, and the URL host when there is no Host header.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SslHttpProxyHandler;

final class HttpConnectHandler extends SslHttpProxyHandler {
	private String host;
	private int port;
	private SocksRequestHandler owner;

	HttpConnectHandler(SocksRequestHandler owner, SocketProxyServer parent, String host, int port) {
		super(parent);
		this.host = host;
		this.port = port;
	}

	/**
	 * When no request line has arrived, one such as CONNECT example.com:8443 HTTP/1.0 is written
	 * before the superclass parses it, and a port of -1 becomes 443.
	 */
	@Override
	protected final String parseRequestLine(ProxyEvent event) throws ProxyException {
		HttpFields requestHeader = (HttpFields) event.getRequestHeader();
		String mayBeNull = requestHeader.getFirstLine();
		if(mayBeNull == null) {
			// no request line yet: synthesize a CONNECT to the SOCKS target
			requestHeader.setFirstLine("CONNECT " + host + ":" + (port != -1 ? "" + port : "443") + " HTTP/1.0");
			event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
		}
		return super.parseRequestLine(event);
	}

	@Override
	protected final void parseRequestUrl(ProxyEvent event, String fileName) throws ProxyException {
		Fields fields = event.getRequestHeader();
		String hostname = fields.getField("Host");
		StringBuffer buf = new StringBuffer().append("http://");
		if(hostname != null) {
			buf.append(hostname);
		} else {
			buf.append(host);
			if(port != -1)
				buf.append((":" + port));
		}
		super.parseRequestUrl(event, buf.append(fileName).toString());
	}
}
