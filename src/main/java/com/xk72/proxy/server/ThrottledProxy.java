/*
 * Routes each direct connection through a bandwidth-throttled connection: connectDirect asks the
 * subclass for an upstream and wraps it in a ThrottledConnection, along with one read limiter and
 * one write limiter. ProxyCore's connectExternal and its SOCKS chain client both end in
 * connectDirect, so those connections are throttled too. setEnabled switches both limiters
 * together with the flag isEnabled reports, and release frees both.
 */
package com.xk72.proxy.server;

import com.xk72.throttle.BandwidthLimiter;
import com.xk72.throttle.RemoteConnection;
import com.xk72.throttle.ThrottledConnection;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.routing.RoutingConfig;
import com.xk72.proxy.routing.RoutingControl;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Proxy server with bandwidth throttling.
 *
 */
public abstract class ThrottledProxy extends ProxyCore implements RoutingControl {

    /**
     * Each instance creates its own limiter pair when its fields are initialised, and every
     * connection it opens shares that pair.
     */
    private BandwidthLimiter readLimiter = createBandwidthLimiter();
    private BandwidthLimiter writeLimiter = createBandwidthLimiter();
    private boolean throttling;
    protected RemoteConnection upstream;

    public final void release() {
        super.release();
        readLimiter.release();
        writeLimiter.release();
    }

    protected abstract RemoteConnection selectUpstream(String protocol, InetAddress bindRoute, String destinationHost, int destinationPort);

    protected ProxyContext connectDirect(String protocol, InetAddress bindRoute, String destinationHost, int destinationPort)
    throws IOException {
        // Unlike the base version, no host lookup happens here; a null bindRoute reaches
        // ThrottledConnection as null, with the host name alongside it.
        return connectThrottled(bindRoute, destinationHost, destinationPort,
                selectUpstream(protocol, bindRoute, destinationHost, destinationPort));
    }

    protected final ProxyContext connectThrottled(InetAddress destinationAddress, String destinationHost, int destinationPort,
            RemoteConnection upstream)
    throws IOException {
        return new ThrottledConnection(destinationAddress, destinationHost, destinationPort, readLimiter, writeLimiter, upstream);
    }

    private static BandwidthLimiter createBandwidthLimiter() {
        BandwidthLimiter bandwidth = new RoutingConfig();
        return bandwidth;
    }

    public final boolean isEnabled() {
        return throttling;
    }

    public void setEnabled(boolean enabled) {
        this.throttling = enabled;
        readLimiter.setEnabled(enabled);
        writeLimiter.setEnabled(enabled);
    }

    public final RemoteConnection getDefaultConfig() {
        return upstream;
    }

    public void setDefaultConfig(RemoteConnection upstream) {
        this.upstream = upstream;
    }
}
