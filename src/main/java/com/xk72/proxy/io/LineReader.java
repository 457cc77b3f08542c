package com.xk72.proxy.io;

import java.io.IOException;

/**
 * Source of text lines, without their line terminators; null at end of stream.
 */
public interface LineReader {
  /**
   * An empty string is a blank line, distinct from null at end of stream.
   */
  String readLine() throws IOException;
}
