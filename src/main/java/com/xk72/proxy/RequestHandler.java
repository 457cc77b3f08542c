package com.xk72.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted client connection.
 */
public interface RequestHandler {
  /**
   * Serves one accepted socket. ProxyException reports a request that could not be proxied.
   */
  void handle(Socket socket) throws ProxyException, IOException;
}
