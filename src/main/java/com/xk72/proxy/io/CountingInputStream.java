/*
 * Keeps a running total of the bytes delivered by read and skip, for callers to query with
 * getCount. End of stream and zero-length reads do not change it.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public class CountingInputStream extends FilterInputStream {
  private long count;

  public CountingInputStream(InputStream in) {
    super(in);
  }

  public int read() throws IOException {
    int b = in.read();
    if (b != -1)
      count++;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int read = in.read(b, off, len);
    if (read > 0)
      count += read;
    return read;
  }

  public long skip(long n) throws IOException {
    long skipped = in.skip(n);
    count += skipped;
    return skipped;
  }

  /**
   * Without mark and reset, no byte is delivered twice, so the count matches what was read.
   */
  public boolean markSupported() {
    return false;
  }

  public long getCount() {
    return count;
  }
}
