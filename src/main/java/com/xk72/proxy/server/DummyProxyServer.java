package com.xk72.proxy.server;

import com.xk72.proxy.routing.AbstractRoutingProxy;

import java.io.IOException;

/**
 * Proxy server for the case where we don't want to actually listen for
 * requests on the proxy's TCP port.
 *
 */
public final class DummyProxyServer extends AbstractRoutingProxy {

    public final int getLocalPort() {
        // -1 signals that no port is bound.
        return -1;
    }

    public final boolean isRunning() {
        // Reports running, so callers treat it as active even though it never listens.
        return true;
    }

    public final void stop() {
    }

    public final void listenOnPort(int port)
    throws IOException {
        // Always throws, so no listener can ever be started.
        throw new IOException("This is a dummy proxy server");
    }

    public final boolean isListening() {
        return false;
    }
}
