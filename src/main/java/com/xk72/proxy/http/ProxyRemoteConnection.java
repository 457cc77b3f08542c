package com.xk72.proxy.http;

import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.proxy.AbstractEndpointHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.server.ProxyCore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The remote side of a plain HTTP request, connected directly, through an external proxy or
 * through SOCKS. The route taken is recorded so needsReconnect can decide reuse.
 */
public class ProxyRemoteConnection extends AbstractEndpointHandler {
  protected ProxyCore routing;

  /**
   * If the connection is routed through another connection, such as an external proxy or a socks
   * connection, then this contains some information that stores what the connection was intended for.
   * The presence or absence of a routedProtocol in conjunction with a set of criteria allows
   * us to determine if an existing connection can be reused.
   */
  private String routedProtocol;

  /**
   * The host requested through the SOCKS proxy. Used together with socksPort to decide whether
   * the SOCKS connection can be reused.
   */
  private String socksHost;
  private int socksPort;

  public ProxyRemoteConnection(ProxyCore routing) {
    this.routing = routing;
  }

  public void connect(ProxyEvent event) throws ProxyException, IOException {
    // Chosen only when no remote address is preset. Address and port stay null and 0 because the
    // socket goes to the proxy, not the target.
    if (event.getRemoteAddress() == null && routing.matchesName(event.getHost(), event.getProtocol())) {
      // external proxy
      routedProtocol = event.getProtocol();
      address = null;
      port = 0;
      remoteSocket = routing.connectViaExternalProxy(event.getProtocol(), event.getHost(), event.getPortOrDefault());
    } else if (event.getRemoteAddress() != null && event.getRemoteAddress().isLoopbackAddress() || !routing.matchesName(event.getHost(), "socks")) {
      // direct connection
      routedProtocol = null;
      address = event.getRemoteAddress();
      port = event.getRemotePort();

      if (address == null) {
        // The resolved address and the default port are written back so the event and
        // needsReconnect see the actual target.
        address = SummaryTab.resolveHost(event.getHost());
        event.setRemoteAddress(address);
      }
      if (port == 0) {
        port = event.getPortOrDefault();
        event.setRemotePort(port);
      }

      remoteSocket = routing.connect(event.getProtocol(), address, event.getHost(), port);
    } else {
      // SOCKS proxy
      address = null;
      port = 0;
      if (event.getRemoteAddress() == null) {
        remoteSocket = routing.connect(event.getProtocol(), null, event.getHost(), event.getPortOrDefault());
      } else {
        remoteSocket = routing.connect(event.getProtocol(), event.getRemoteAddress(), event.getHost(), event.getPortOrDefault());
      }
      routedProtocol = "socks";
      // Host and port are kept so a SOCKS connection is reused only for the same target.
      socksHost = event.getHost();
      socksPort = event.getPortOrDefault();
    }

    socket = remoteSocket;
    event.setRemoteLocalPort(socket.getLocalPort());
    remoteOut = remoteSocket.getOutputStream();
    remoteIn = remoteSocket.getInputStream();
    writer = new ChunkWriter(remoteOut);
    reader = new HeaderLineReader(remoteIn);
  }

  /**
   * Returns true if this connection can't be reused for the given event as it is.
   */
  public boolean needsReconnect(ProxyEvent event) {
    if (routing.matchesName(event.getHost(), event.getProtocol())) {
      if (event.getRemoteAddress() != null) {
        return true;
      }
      // we can reuse an external proxy connection only if the other criteria match
      if (!equalsNullSafe(routedProtocol, event.getProtocol())) {
        return true;
      }
      return false;
    } else if (routing.matchesName(event.getHost(), "socks")) {
      if (event.getRemoteAddress() != null && event.getRemoteAddress().isLoopbackAddress()) {
        return true;
      }
      // we can reuse a socks proxy connection only if the other criteria match
      if (!equalsNullSafe(routedProtocol, "socks")) {
        return true;
      }
      if (!(event.getHost().equals(socksHost) && event.getPortOrDefault() == socksPort)) {
        return true;
      }
      return false;
    } else {
      InetAddress ip = event.getRemoteAddress();
      int port = event.getRemotePort();

      if (ip == null) {
        try {
          ip = SummaryTab.resolveHost(event.getHost());
        } catch (UnknownHostException e) {
          // leave the address unresolved
        }
      }
      if (port == 0) {
        port = event.getPortOrDefault();
      }

      if (equalsNullSafe(ip, address) && port == this.port) {
        return false;
      } else {
        // the address or port of the proxied connection is different
        return true;
      }
    }
  }

  /**
   * Fills only fields the event has not set, null or 0.
   */
  public final void handleConnected(ProxyEvent event) {
    if (event.getRemoteAddress() == null) {
      event.setRemoteAddress(address);
    }
    if (event.getRemotePort() == 0) {
      event.setRemotePort(port);
    }
    if (socket != null && event.getRemoteLocalPort() == 0) {
      event.setRemoteLocalPort(socket.getLocalPort());
    }
  }
}
