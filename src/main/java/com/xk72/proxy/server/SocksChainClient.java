package com.xk72.proxy.server;

import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.socks.SocksProxyClient;

import java.io.IOException;
import java.net.InetAddress;

/**
 * SOCKS client whose own socket to the SOCKS server is opened by the owning proxy.
 */
final class SocksChainClient extends SocksProxyClient {

    private ProxyCore owner;        //proxy whose direct connections are used to reach the SOCKS server

    SocksChainClient(ProxyCore owner, InetAddress socksHost, int socksPort) {
        super(socksHost, socksPort);

        this.owner = owner;
    }

    //opens the underlying connection directly via the owner proxy
    protected final ProxyContext createSocket(String protocol, InetAddress source, String host, int port)
    throws IOException {
        // Must use connectDirect, not connect. connect would choose SOCKS again for the SOCKS
        // server's host and recurse.
        return owner.connectDirect(protocol, source, host, port);
    }
}
