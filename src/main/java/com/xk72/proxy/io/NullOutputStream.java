package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public class NullOutputStream extends OutputStream {
  /**
   * Both write methods are overridden, so array writes skip OutputStream's per-byte loop.
   */
  public void write(int b) {
  }

  public void write(byte[] b, int off, int len) {
  }
}
