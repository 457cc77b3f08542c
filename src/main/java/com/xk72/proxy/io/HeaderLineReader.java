package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Buffered input stream that can also read header lines (ISO-8859-1, terminated by LF or CRLF),
 * so a header and the body that follows it can be read from the same stream.
 */
public class HeaderLineReader extends InputStream implements LineReader {
  private static final String ENCODING = "ISO-8859-1";

  private InputStream in;
  private byte[] buf = new byte[8192];
  private int pos;
  private int count;

  public HeaderLineReader(InputStream in) {
    this.in = in;
  }

  private boolean fill() throws IOException {
    if (pos < count)
      return true;
    pos = 0;
    count = 0;
    int read = in.read(buf, 0, buf.length);
    if (read <= 0)
      return false;
    count = read;
    return true;
  }

  public String readLine() throws IOException {
    StringBuffer line = null;
    while (true) {
      if (!fill())
        return line != null ? line.toString() : null;
      if (line == null)
        line = new StringBuffer();
      int start = pos;
      while (pos < count && buf[pos] != '\n')
        pos++;
      if (pos < count) {
        int end = pos;
        pos++;
        if (end > start && buf[end - 1] == '\r')
          end--;
        else if (end == start && line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
          line.setLength(line.length() - 1);
        }
        line.append(new String(buf, start, end - start, ENCODING));
        return line.toString();
      }
      line.append(new String(buf, start, pos - start, ENCODING));
    }
  }

  /**
   * Returns the next byte without consuming it, or -1 at end of stream.
   */
  public int peek() throws IOException {
    if (!fill())
      return -1;
    return buf[pos] & 0xff;
  }

  public int read() throws IOException {
    if (!fill())
      return -1;
    return buf[pos++] & 0xff;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (pos < count) {
      int n = Math.min(len, count - pos);
      System.arraycopy(buf, pos, b, off, n);
      pos += n;
      return n;
    }
    return in.read(b, off, len);
  }

  /**
   * Reads raw bytes up to and including the next line feed, so each call returns at most one line.
   */
  public int readBytes(byte[] b, int off, int len) throws IOException {
    int n = 0;
    while (n < len && fill()) {
      byte c = buf[pos++];
      b[off + n++] = c;
      if (c == '\n')
        break;
    }
    return n == 0 ? -1 : n;
  }

  /**
   * Pushes bytes back so they are read again before the underlying stream.
   */
  public void unread(byte[] b, int off, int len) throws IOException {
    int remaining = count - pos;
    byte[] newBuf = new byte[Math.max(buf.length, remaining + len)];
    System.arraycopy(b, off, newBuf, 0, len);
    System.arraycopy(buf, pos, newBuf, len, remaining);
    buf = newBuf;
    pos = 0;
    count = len + remaining;
  }

  public boolean hasBufferedData() throws IOException {
    return pos < count || in.available() > 0;
  }

  public int available() throws IOException {
    return (count - pos) + in.available();
  }

  public void close() throws IOException {
    in.close();
  }

  public static byte[] toBytes(String s) {
    try {
      return s.getBytes(ENCODING);
    } catch (UnsupportedEncodingException e) {
      return s.getBytes();
    }
  }

  public static String decode(byte[] bytes) {
    try {
      return new String(bytes, ENCODING);
    } catch (UnsupportedEncodingException e) {
      return new String(bytes);
    }
  }

  /**
   * Re-decodes a string read as ISO-8859-1 bytes in the given encoding.
   */
  public static String decodeString(String s, String encoding) {
    try {
      return new String(toBytes(s), encoding);
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  public static byte[] decodeBytes(String s) {
    return toBytes(s);
  }
}
