/*
 * Holds an NTLM message together with the scheme it was made for, and provides static helpers that
 * count the bits needed to store a value. Each bitsRequired overload takes absolute values, picks
 * the largest and passes it to the single-value form.
 */
package com.xk72.proxy.http;

import jcifs.ntlmssp.NtlmMessage;

public class NtlmAuthToken {
  private NtlmMessage message;
  private String scheme;

  public NtlmAuthToken(NtlmMessage message, String scheme) {
    this.message = message;
    this.scheme = scheme;
  }

  public final NtlmMessage getMessage() {
    return message;
  }

  public final String getScheme() {
    return scheme;
  }

  /**
   * Leaves the message and scheme null.
   */
  public NtlmAuthToken() {}
  
  public static int bitsRequired(boolean signed, long max) {
    if (max == 0L) {
      return 0;
    }
    // This is ceil(log2(max+1)), plus one sign bit when signed. Max 255 gives 8 bits (9 signed),
    // and 256 gives 9. A negative max makes the log NaN, which casts to 0.
    int n = (int) Math.ceil(Math.log(max + 1L) / Math.log(2)) + (signed ? 1 : 0);
    return n < 0 ? 0 : n;
  }
  
  /**
   * Width for the largest magnitude of the four values, with a sign bit when signed.
   */
  public static int bitsRequired(boolean signed, long d, long c, long b, long a) {
    // Magnitudes are compared, so -300 and 200 give 300, which needs 9 bits.
    d = Math.abs(d);
    c = Math.abs(c);
    b = Math.abs(b);
    a = Math.abs(a);
    long max = d > c ? d : c;
    max = max > b ? max : b;
    max = max > a ? max : a;
    return bitsRequired(signed, max);
  }

  private static int bitsRequired(boolean signed, long f, long e, long d, long c, long b, long a) {
    f = Math.abs(f);
    e = Math.abs(e);
    d = Math.abs(d);
    c = Math.abs(c);
    b = Math.abs(b);
    a = Math.abs(a);
    long max = f > e ? f : e;
    max = max > d ? max : d;
    max = max > c ? max : c;
    max = max > b ? max : b;
    max = max > a ? max : a;
    return bitsRequired(signed, max);
  }

  private static int bitsRequired(boolean signed, long h, long g, long f, long e, long d, long c, long b, long a) {
    h = Math.abs(h);
    g = Math.abs(g);
    f = Math.abs(f);
    e = Math.abs(e);
    d = Math.abs(d);
    c = Math.abs(c);
    b = Math.abs(b);
    a = Math.abs(a);
    long max = h > g ? h : g;
    max = max > f ? max : f;
    max = max > e ? max : e;
    max = max > d ? max : d;
    max = max > c ? max : c;
    max = max > b ? max : b;
    max = max > a ? max : a;
    return bitsRequired(signed, max);
  }

  private static int bitsRequired(boolean signed, long min, long max) {
    min = Math.abs(min);
    max = Math.abs(max);
    max = max > min ? max : min;
    return bitsRequired(signed, max);
  }
}
