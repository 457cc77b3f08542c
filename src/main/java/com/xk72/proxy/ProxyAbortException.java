package com.xk72.proxy;

/**
 * A listener stopped the transaction; the client gets no error response.
 */
public class ProxyAbortException extends ProxyException {
  /**
   * receivedRequestHeader is the only stage declared to throw this narrower type.
   */
  public ProxyAbortException(String message) {
    super(message);
  }
}
