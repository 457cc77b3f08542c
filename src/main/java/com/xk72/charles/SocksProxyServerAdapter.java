/*
 * Adapts a SOCKS proxy server to the ProxyComponent calls the proxy manager makes, so the SOCKS
 * server follows configuration changes the same way the other components do. Each call forwards to
 * the wrapped server or to a static helper on ProxyManager, and the adapter keeps no state beyond
 * its two references. bindPort and getPort are not part of the interface, so they are reached only
 * through this class.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.io.IOException;
import java.util.Collection;

/**
 * This adapts a SOCKSProxyServer to ProxyComponent, as ProxyServerAdapter does the HTTP server.
 */
final class SocksProxyServerAdapter implements ProxyComponent {
    private ProxyManager manager;
    private SOCKSProxyServer socksServer;

    SocksProxyServerAdapter(ProxyManager manager, SOCKSProxyServer socksServer) {
        this.manager = manager;
        this.socksServer = socksServer;
    }

    public final void applyExternalProxy(ExternalProxyConfiguration externalProxyConfiguration) {
        ProxyManager.configureExternalProxy(socksServer, externalProxyConfiguration);
    }

    /**
     * A null configuration switches the server's throttling off. Otherwise the settings are copied
     * onto the server first and only then is throttling enabled, so it is not switched on before
     * the new limits are in place.
     */
    public final void applyThrottling(ThrottlingConfiguration throttlingConfiguration) {
        if (throttlingConfiguration != null) {
            ProxyManager.applyThrottling(socksServer, throttlingConfiguration);
            socksServer.setEnabled(true);
        } else {
            socksServer.setEnabled(false);
        }
    }

    public final void setDecryptSSL(boolean decryptSSL) {
        socksServer.setLogTraffic(decryptSSL);
    }

    public final void setSSLLocations(Collection sslLocations) {
        socksServer.setListeners(sslLocations);
    }

    public final void bindPort(int port) throws IOException {
        socksServer.listenOnPort(port);
    }

    public final void stop() throws IOException {
        socksServer.stop();
    }

    public final int getPort() {
        return socksServer.getLocalPort();
    }

    public final boolean isRunning() {
        return socksServer.isRunning();
    }
}
