package com.xk72.proxy.codec;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet, no line breaks).
 */
public final class Base64Codec {
  private Base64Codec() {
  }

  public static String encode(byte[] data) {
    // Standard alphabet with padding, written as a single line.
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Whitespace in the input is ignored.
   */
  public static byte[] decode(String text) {
    // The MIME decoder skips characters outside the alphabet, such as line breaks, instead of
    // rejecting them.
    return java.util.Base64.getMimeDecoder().decode(text);
  }
}
