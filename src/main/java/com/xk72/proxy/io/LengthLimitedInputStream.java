/*
 * Lets callers read at most a given number of bytes from the wrapped stream. read, skip and
 * available are all clipped to the remaining budget. close does nothing, so the wrapped stream
 * stays open for whatever follows.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most the given number of bytes, then reports end of stream.
 */
public class LengthLimitedInputStream extends FilterInputStream {
  private long remaining;

  public LengthLimitedInputStream(InputStream in, long length) {
    super(in);
    this.remaining = length;
  }

  public int read() throws IOException {
    if (remaining <= 0)
      return -1;
    int b = in.read();
    // If the wrapped stream ends early, -1 is returned and remaining keeps its value.
    if (b != -1)
      remaining--;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (remaining <= 0)
      return -1;
    // Capping len keeps any read from consuming bytes past the limit: with 5 left, a request for
    // 8192 reads at most 5.
    int read = in.read(b, off, (int) Math.min(len, remaining));
    if (read > 0)
      remaining -= read;
    return read;
  }

  public long skip(long n) throws IOException {
    if (remaining <= 0)
      return 0;
    long skipped = in.skip(Math.min(n, remaining));
    if (skipped > 0)
      remaining -= skipped;
    return skipped;
  }

  public int available() throws IOException {
    return (int) Math.min(in.available(), remaining);
  }

  public boolean markSupported() {
    return false;
  }

  public void close() {
  }
}
