/*
 * Builds and writes the proxy's own HTML error responses to a client. writeResponse composes a
 * status line, headers and a small HTML body from a status code, a message key and an optional
 * exception; sendError lets write failures propagate, while writeError swallows them. Status codes
 * outside the known set get the text "Error", and unknown message keys get a general message.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ChunkWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Error responses the proxy writes to its clients itself.
 */
public final class HttpResponses {
  private HttpResponses() {
  }

  private static String getStatusText(int status) {
    switch (status) {
      case 400: return "Bad Request";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 500: return "Internal Server Error";
      case 502: return "Bad Gateway";
      case 503: return "Service Unavailable";
      case 504: return "Gateway Timeout";
      default: return "Error";
    }
  }

  private static String getMessage(String code, Exception e) {
    // Uses the exception's message, or its class name when it has none, or an empty string when
    // there is no exception.
    String detail = e != null && e.getMessage() != null ? e.getMessage() : (e != null ? e.getClass().getName() : "");
    if ("unknownhost".equals(code))
      return "The host name could not be resolved: " + detail;
    if ("unknownhost.externalproxy".equals(code))
      return "The external proxy's host name could not be resolved: " + detail;
    if ("connect".equals(code))
      return "The remote server could not be reached: " + detail;
    if ("connect.externalproxy".equals(code))
      return "The external proxy could not be reached: " + detail;
    return "The request could not be completed: " + detail;
  }

  /**
   * The detail text can come from an exception message, so <, > and & are replaced to keep them
   * from being read as HTML markup.
   */
  private static String escape(String s) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<')
        buf.append("&lt;");
      else if (c == '>')
        buf.append("&gt;");
      else if (c == '&')
        buf.append("&amp;");
      else
        buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Writes a complete error response, closing the connection afterwards.
   */
  public static void sendError(int status, String code, IOException e, OutputStream out) throws IOException {
    writeResponse(status, code, e, out);
  }

  /**
   * Writes a complete error response to the client; failures to write are ignored since the
   * client has gone.
   */
  public static void writeError(int status, String code, Exception e, ChunkWriter out) {
    try {
      writeResponse(status, code, e, out);
    } catch (IOException ignored) {
    }
  }

  private static void writeResponse(int status, String code, Exception e, OutputStream out) throws IOException {
    String statusText = getStatusText(status);
    String body = "<html><head><title>" + status + " " + statusText + "</title></head><body><h1>" + statusText + "</h1><p>"
        + escape(getMessage(code, e)) + "</p></body></html>\r\n";
    // The length is taken from the encoded bytes rather than the string, so Content-Length matches
    // exactly what is written after the header.
    byte[] bodyBytes = body.getBytes("ISO-8859-1");
    String header = "HTTP/1.1 " + status + " " + statusText + "\r\n"
        + "Content-Type: text/html\r\n"
        + "Content-Length: " + bodyBytes.length + "\r\n"
        + "Connection: close\r\n"
        + "Proxy-Connection: close\r\n\r\n";
    // The header is written before the body and both are flushed, so the whole response reaches
    // the client before the caller goes on.
    out.write(header.getBytes("ISO-8859-1"));
    out.write(bodyBytes);
    out.flush();
  }
}
