package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.Fields$ParseException;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.LineReader;
import com.xk72.proxy.io.MeteredReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * HTTP header: the request or status line followed by the header fields.
 */
public class HttpFields extends Fields {
  private String firstLine;

  public String getFirstLine() {
    return firstLine;
  }

  public void setFirstLine(String firstLine) {
    this.firstLine = firstLine;
  }

  /**
   * Reads the first line and the fields. A stream that starts with a TLS handshake record has no
   * HTTP header: the first line is left null and nothing is consumed.
   */
  public boolean read(LineReader reader) throws IOException {
    // Only a HeaderLineReader can peek, so a MeteredReader is unwrapped to reach the one it holds.
    // Any other reader skips the TLS check.
    HeaderLineReader in = reader instanceof MeteredReader ? ((MeteredReader) reader).getReader()
        : reader instanceof HeaderLineReader ? (HeaderLineReader) reader : null;
    // peek consumes nothing, so the handshake bytes stay in the stream for whatever reads it next.
    // At end of stream peek gives -1, and readLine below reports the EOF.
    if (in != null && in.peek() == 0x16) {
      firstLine = null;
      return true;
    }
    firstLine = reader.readLine();
    if (firstLine == null)
      throw new java.io.EOFException("EOF reading HTTP headers");
    // a blank first line is returned as is, so the caller can skip it and read again
    if (firstLine.length() == 0)
      return true;
    return super.read(reader);
  }

  /**
   * The first line goes before the fields. When it is null, as after a TLS handshake, only the
   * fields are written.
   */
  protected void write(ByteArrayOutputStream out) throws IOException {
    if (firstLine != null) {
      out.write(HeaderLineReader.toBytes(firstLine));
      out.write(CRLF);
    }
    super.write(out);
  }

  /**
   * The name and value lists are copied, so adding or removing fields on the clone leaves this
   * header unchanged.
   */
  public Object clone() {
    HttpFields fields = new HttpFields();
    fields.firstLine = firstLine;
    fields.fieldNames = new ArrayList(fieldNames);
    fields.fieldValues = new ArrayList(fieldValues);
    return fields;
  }

  /**
   * @return the status code of a response, or -1 if the first line is not a status line
   */
  public int getResponseStatus() {
    if (firstLine == null)
      return -1;
    // "HTTP/1.1 200 OK" gives 200. A request line such as "GET / HTTP/1.1" fails on "/" and gives
    // -1, and so does a line with fewer than two tokens.
    StringTokenizer st = new StringTokenizer(firstLine);
    try {
      st.nextToken();
      return Integer.parseInt(st.nextToken());
    } catch (RuntimeException e) {
      return -1;
    }
  }

  /**
   * @return the HTTP version of the request or status line, for example 1.1; 1.0 when absent
   */
  public double getHttpVersion() {
    if (firstLine != null) {
      StringTokenizer st = new StringTokenizer(firstLine);
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        // The first token starting with "HTTP/", in any case, is used: "HTTP/1.1" gives 1.1. If
        // its version does not parse, the search stops and 1.0 is returned.
        if (token.toUpperCase().startsWith("HTTP/")) {
          try {
            return Double.parseDouble(token.substring(5));
          } catch (NumberFormatException e) {
            break;
          }
        }
      }
    }
    return 1.0;
  }

  public RequestLine parseRequestFirstLine() throws ProxyException {
    if (firstLine == null)
      throw new ProxyException("Missing request line");
    StringTokenizer st = new StringTokenizer(firstLine);
    // Tokens are split on whitespace, so a target containing spaces makes more than three tokens
    // and is rejected below.
    if (st.countTokens() == 2) {
      // HTTP/0.9 style request without a version
      return new RequestLine(st.nextToken(), st.nextToken(), "HTTP/1.0");
    }
    if (st.countTokens() != 3)
      throw new ProxyException("Invalid request line \"" + firstLine + "\"");
    return new RequestLine(st.nextToken(), st.nextToken(), st.nextToken());
  }

  public StatusLine parseResponseFirstLine() throws ProxyException {
    if (firstLine == null)
      throw new ProxyException("Missing status line");
    String line = firstLine.trim();
    int first = line.indexOf(' ');
    if (first == -1)
      throw new ProxyException("Invalid status line \"" + firstLine + "\"");
    String version = line.substring(0, first);
    String rest = line.substring(first + 1).trim();
    // A line without reason text, such as "HTTP/1.1 204", is accepted with empty text. The reason
    // itself may contain spaces.
    int second = rest.indexOf(' ');
    String code = second == -1 ? rest : rest.substring(0, second);
    String text = second == -1 ? "" : rest.substring(second + 1).trim();
    try {
      // The code is only checked to be an integer; it is not kept in the StatusLine.
      Integer.parseInt(code);
    } catch (NumberFormatException e) {
      throw new ProxyException("Invalid status line \"" + firstLine + "\"");
    }
    return new StatusLine(version, text);
  }

  /**
   * Parses header text: the first line, then the fields. A missing blank line at the end is
   * allowed.
   */
  public static HttpFields parse(String text) throws Fields$ParseException {
    HttpFields fields = new HttpFields();
    // The fields are read up to a blank line. Text ending in one line break gets one more CRLF,
    // and text with none gets two: "GET / HTTP/1.1" becomes "GET / HTTP/1.1\r\n\r\n". Empty text
    // reads as a blank first line and no fields.
    if (!text.endsWith("\n\n") && !text.endsWith("\r\n\r\n"))
      text = text.endsWith("\n") ? text + "\r\n" : text + "\r\n\r\n";
    HeaderLineReader reader = new HeaderLineReader(new ByteArrayInputStream(HeaderLineReader.toBytes(text)));
    try {
      fields.read(reader);
    } catch (IOException e) {
      throw new Fields$ParseException(e.getMessage(), e);
    }
    return fields;
  }
}
