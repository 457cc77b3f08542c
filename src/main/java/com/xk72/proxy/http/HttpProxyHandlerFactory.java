/*
 * A proxy server that creates a new HttpProxyHandler, bound to itself, for each request.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.server.SocketProxyServer;

public final class HttpProxyHandlerFactory extends SocketProxyServer {
  protected final RequestHandler createRequestHandler() {
    return new HttpProxyHandler(this);
  }
}
