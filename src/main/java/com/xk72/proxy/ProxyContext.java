package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A connection from the proxy to a remote host.
 */
public class ProxyContext extends Socket {
  public ProxyContext(InetAddress address, int port) throws IOException {
    // Connects inside the constructor, so an unreachable host throws IOException here.
    super(address, port);
  }
}
