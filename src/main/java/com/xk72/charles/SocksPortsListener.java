/*
 * Passes each new socksTransparentHTTPProxyPorts value, which must be an int array, to the SOCKS
 * server as its forwarded ports; ProxyManager registers it for that property.
 */
package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksPortsListener implements PropertyChangeListener {
    private SOCKSProxyServer socksServer;
    private ProxyManager manager;

    SocksPortsListener(ProxyManager manager, SOCKSProxyServer socksServer) {
        this.socksServer = socksServer;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        socksServer.setForwardedPorts((int[]) evt.getNewValue());
    }
}
