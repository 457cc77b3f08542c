/*
 * Adapts the HTTP SslProxyServer to the ProxyComponent operations that ProxyManager broadcasts,
 * passing each setting on to the server. Throttling is switched through the server's enabled flag,
 * with a null configuration meaning off. Binding a port also publishes the port actually bound as
 * the proxyPort system property.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.ssl.SSLContextFactory;
import com.xk72.proxy.ssl.intercept.SslProxyServer;

import java.io.IOException;
import java.util.Collection;

final class ProxyServerAdapter implements ProxyComponent {
    private ProxyManager manager;
    private SslProxyServer httpServer;

    ProxyServerAdapter(ProxyManager manager, SslProxyServer httpServer) {
        this.httpServer = httpServer;
    }

    public final void applyExternalProxy(ExternalProxyConfiguration externalProxyConfiguration) {
        ProxyManager.configureExternalProxy(httpServer, externalProxyConfiguration);
    }

    /**
     * The new limits are installed before the server is enabled; a null configuration only
     * disables throttling and leaves the last limits in place.
     */
    public final void applyThrottling(ThrottlingConfiguration throttlingConfiguration) {
        if (throttlingConfiguration != null) {
            ProxyManager.applyThrottling(httpServer, throttlingConfiguration);
            httpServer.setEnabled(true);
        } else {
            httpServer.setEnabled(false);
        }
    }

    /**
     * Turning SSL proxying on makes the CA ready at once, so its certificate can be given to clients
     * before the first intercepted connection.
     */
    public final void setDecryptSSL(boolean decryptSSL) {
        httpServer.setSecure(decryptSSL);
        if (decryptSSL) {
            try {
                SSLContextFactory.getCACertificate();
            } catch (Exception e) {
                System.err.println("Failed to prepare the SSL proxying CA: " + e);
            }
        }
    }

    public final void setSSLLocations(Collection sslLocations) {
        httpServer.setCertificates(sslLocations);
    }

    public final void bindPort(int port) throws IOException {
        httpServer.listenOnPort(port);
        // Reads back the local port instead of using the argument, so after binding port 0 the
        // property holds the port the system chose.
        System.setProperty("proxyPort", "" + httpServer.getLocalPort());
    }

    public final void stop() throws IOException {
        httpServer.stop();
    }

    public final int getPort() {
        return httpServer.getLocalPort();
    }

    public final boolean isRunning() {
        return httpServer.isRunning();
    }

    /**
     * The transparent proxy setting maps onto the server's trace flag, matching how
     * ProxyManager.createHttpProxyComponent sets it at creation.
     */
    public final void setTransparentProxy(boolean b) {
        httpServer.setTraceEnabled(b);
    }
}
