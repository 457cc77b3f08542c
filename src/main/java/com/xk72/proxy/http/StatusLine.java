package com.xk72.proxy.http;

/**
 * The parts of an HTTP status line: protocol version, status code and reason text.
 */
public class StatusLine {
  private String protocolVersion;
  private int status;
  private String statusText;

  public StatusLine(String protocolVersion, int status, String statusText) {
    this.protocolVersion = protocolVersion;
    this.status = status;
    this.statusText = statusText;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public int getStatus() {
    return status;
  }

  public String getStatusText() {
    return statusText;
  }
}
