package com.xk72.proxy.http;

/**
 * The parts of an HTTP request line: method, target and protocol version.
 */
public class RequestLine {
  private String method;
  private String uri;
  private String protocolVersion;

  public RequestLine(String method, String uri, String protocolVersion) {
    this.method = method;
    this.uri = uri;
    this.protocolVersion = protocolVersion;
  }

  public String getMethod() {
    return method;
  }

  /**
   * The target exactly as it appears in the request line.
   */
  public String getUri() {
    return uri;
  }

  /**
   * Returns the same value as getUri.
   */
  public String getUrl() {
    return uri;
  }

  /**
   * "HTTP/1.0" for a two-token request line that has no version.
   */
  public String getProtocolVersion() {
    return protocolVersion;
  }
}
