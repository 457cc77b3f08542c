/*
 * Base for request handlers that keeps their parent socket proxy server for subclasses.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.RequestHandler;

public abstract class ServerHandlerBase implements RequestHandler {

    protected SocketProxyServer server;            //parent server

    public ServerHandlerBase(SocketProxyServer server) {
        this.server = server;
    }
}
