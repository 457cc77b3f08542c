/*
 * Checked exception for a request that could not be proxied, built from a message, a cause or
 * both.
 */
package com.xk72.proxy;

/**
 * A request could not be proxied.
 */
public class ProxyException extends Exception {
  public ProxyException(String message) {
    super(message);
  }

  public ProxyException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProxyException(Throwable cause) {
    super(cause);
  }
}
