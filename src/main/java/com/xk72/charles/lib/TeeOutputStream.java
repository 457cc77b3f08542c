/*
 * Sends every write, flush and close to two streams, first and then second. If the first stream
 * throws, the second is not reached for that call.
 */
package com.xk72.charles.lib;

import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream extends OutputStream {

  private OutputStream first;
  private OutputStream second;

  public TeeOutputStream(OutputStream first, OutputStream second) {
    this.first = first;
    this.second = second;
  }

  public final void write(byte[] b) throws IOException {
    first.write(b);
    second.write(b);
  }

  /**
   * s and e are passed unchanged to both streams as offset and length.
   */
  public final void write(byte[] buf, int s, int e) throws IOException {
    first.write(buf, s, e);
    second.write(buf, s, e);
  }

  public final void write(int i) throws IOException {
    first.write(i);
    second.write(i);
  }

  public final void flush() throws IOException {
    first.flush();
    second.flush();
  }

  public final void close() throws IOException {
    first.close();
    second.close();
  }
}
