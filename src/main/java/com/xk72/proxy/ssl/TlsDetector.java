package com.xk72.proxy.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Tells whether this Java runtime can speak SSL/TLS.
 */
public final class TlsDetector {
  private TlsDetector() {
  }

  /**
   * Only asks for a TLS context. Nothing is initialised and no connection is made.
   */
  public static boolean isSslAvailable() {
    try {
      SSLContext.getInstance("TLS");
      return true;
    } catch (NoSuchAlgorithmException e) {
      return false;
    }
  }
}
