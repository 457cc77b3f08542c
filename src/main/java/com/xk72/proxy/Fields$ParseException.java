/*
 * Checked exception that carries a header-parsing failure message, optionally with its cause.
 */
package com.xk72.proxy;

public class Fields$ParseException extends Exception {
  public Fields$ParseException(String message) {
    super(message);
  }

  public Fields$ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
