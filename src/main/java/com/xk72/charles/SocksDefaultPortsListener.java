/*
 * Keeps the SOCKS server's automatic forwarding of default HTTP ports in step with the
 * defaultSOCKSTransparentHTTPProxyPorts setting, for which ProxyManager registers it; the event's
 * new value must be a Boolean.
 */
package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksDefaultPortsListener implements PropertyChangeListener {
    private ProxyManager manager;
    private SOCKSProxyServer socksServer;

    SocksDefaultPortsListener(ProxyManager manager, SOCKSProxyServer socksServer) {
        this.socksServer = socksServer;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        socksServer.setHttpPortsAutoForward(((Boolean) evt.getNewValue()).booleanValue());
    }
}
