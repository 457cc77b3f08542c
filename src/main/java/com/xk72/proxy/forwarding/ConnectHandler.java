/*
 * For each accepted client socket, opens the upstream connection through ConnectProxy.connect,
 * relays both directions with ConnectProxy.relay, and reports any relay failure as a transaction
 * exception on the server, setting the end time only if not already set. The upstream socket is
 * closed once relaying ends; failures in connect propagate to the caller.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ServerHandlerBase;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.Socket;

/** Calls the static relay method in the ConnectProxy class for each new connection. */
public final class ConnectHandler extends ServerHandlerBase {

  private ConnectProxy p;

  public ConnectHandler(ConnectProxy p, SocketProxyServer server) {
    super(server);
    this.p = p;
  }

  public final void handle(Socket socket) throws ProxyException, IOException {
    ProxyEvent pe = new ProxyEvent(this.server);
    Socket server = ConnectProxy.connect(pe, socket, p.host, p.port);
    try {
      ConnectProxy.relay(pe, socket, server);
    } catch (Exception e) {
      pe.setTransactionEndIfUnset(System.currentTimeMillis());
      pe.setException(e);
      this.server.fireTransactionException(pe);
    } finally {
      try {
        server.close();
      } catch (IOException ignored) {
      }
    }
  }

}
