package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that can also write strings as ISO-8859-1 bytes.
 */
public class ChunkWriter extends FilterOutputStream {
  public ChunkWriter(OutputStream out) {
    super(out);
  }

  /**
   * String.getBytes writes characters outside ISO-8859-1 as '?'.
   */
  public void writeString(String s) throws IOException {
    out.write(HeaderLineReader.toBytes(s));
  }

  /**
   * Forwards the whole array in one call, not byte by byte as FilterOutputStream does.
   */
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
