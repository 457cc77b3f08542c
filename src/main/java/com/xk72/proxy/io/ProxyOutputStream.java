package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a connection's stream so that closing it only flushes, leaving the connection open.
 */
public class ProxyOutputStream extends FilterOutputStream {
  public ProxyOutputStream(OutputStream out) {
    super(out);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // Forwards the whole array in one call, not byte by byte as FilterOutputStream does.
    out.write(b, off, len);
  }

  public void close() throws IOException {
    out.flush();
  }
}
