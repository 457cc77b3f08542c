package com.xk72.proxy;

import java.net.InetAddress;

/**
 * Decides which clients may use a proxy server.
 */
public interface AccessControl {
  /**
   * Returning false turns away the client connecting from this address.
   */
  boolean isAddressAllowed(InetAddress address);
}
