package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads response headers from a server stream, counting header bytes and noting when the first
 * byte of the response arrived.
 */
public class ResponseInputStream extends FilterInputStream implements LineReader {
  private long count;
  private long responseTime;

  public ResponseInputStream(InputStream in) {
    super(in);
  }

  /**
   * Only single-byte reads are counted and timed. Bulk reads go straight to the wrapped stream.
   */
  public int read() throws IOException {
    int b = in.read();
    if (b != -1) {
      if (responseTime == 0)
        responseTime = System.currentTimeMillis();
      count++;
    }
    return b;
  }

  /**
   * Reads byte by byte through read(), so header bytes are counted and the first byte is timed.
   * Each byte becomes one char.
   */
  public String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    int b = read();
    if (b == -1)
      return null;
    while (b != -1 && b != '\n') {
      line.append((char) b);
      b = read();
    }
    // A line cut off by end of stream is returned as read.
    int length = line.length();
    if (length > 0 && line.charAt(length - 1) == '\r')
      line.setLength(length - 1);
    return line.toString();
  }

  /**
   * Skips what is left of a header that could not be read, up to its blank line.
   */
  public void skipIncompleteHeader() throws IOException {
    String line = readLine();
    // Stops at the blank line or at end of stream.
    while (line != null && line.length() > 0)
      line = readLine();
  }

  /**
   * Called before a following header (after an interim response) is read.
   */
  public void beginNextHeader() {
  }

  public long getCount() {
    return count;
  }

  public long getResponseTime() {
    return responseTime;
  }
}
