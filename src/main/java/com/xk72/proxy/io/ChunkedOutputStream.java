/*
 * Each non-empty write becomes exactly one chunk: a hex length line, the data and CRLF. close ends
 * the body with a zero-size chunk and blank line, then closes the wrapped stream; the closed flag
 * makes later calls do nothing.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an HTTP/1.1 chunked body; close writes the last chunk and closes the wrapped stream.
 */
public class ChunkedOutputStream extends FilterOutputStream {
  private static final byte[] CRLF = { '\r', '\n' };
  private boolean closed;

  public ChunkedOutputStream(OutputStream out) {
    super(out);
  }

  public void write(int b) throws IOException {
    // A single byte becomes its own one-byte chunk.
    write(new byte[] { (byte) b }, 0, 1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // Skipped because a zero length would be read as the end of the body.
    if (len == 0)
      return;
    out.write(HeaderLineReader.toBytes(Integer.toHexString(len)));
    out.write(CRLF);
    out.write(b, off, len);
    out.write(CRLF);
  }

  public void close() throws IOException {
    if (closed)
      return;
    closed = true;
    out.write(HeaderLineReader.toBytes("0"));
    out.write(CRLF);
    out.write(CRLF);
    out.flush();
    out.close();
  }
}
