package com.xk72.proxy.http;

import java.io.IOException;

/**
 * The remote server closed its connection before answering.
 */
public class RemoteServerClosedConnectionException extends IOException {
  /**
   * An IOException subclass, so callers can tell this case apart from other I/O errors.
   */
  public RemoteServerClosedConnectionException(String message) {
    super(message);
  }
}
