package com.xk72.proxy.http;

/**
 * The parts of an HTTP status line that callers read: protocol version and reason text.
 */
public class StatusLine {
  /**
   * The status code is not kept; HttpFields.getResponseStatus reads it.
   */
  private String protocolVersion;
  private String statusText;

  public StatusLine(String protocolVersion, String statusText) {
    this.protocolVersion = protocolVersion;
    this.statusText = statusText;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public String getStatusText() {
    // Empty when the status line has no reason text.
    return statusText;
  }
}
