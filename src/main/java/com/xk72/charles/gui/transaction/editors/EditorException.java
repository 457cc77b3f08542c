package com.xk72.charles.gui.transaction.editors;

import com.xk72.lang.NestableRuntimeException;

/**
 * Thrown when an editor cannot take a value, for example one that does not convert to the edited
 * type. Unchecked, so it can pass through property setters that declare nothing.
 */
public class EditorException extends NestableRuntimeException {
  public EditorException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Returns getCause(), the direct cause given at construction, and does not walk down a cause
   * chain.
   */
  public Throwable getRootCause() {
    return getCause();
  }
}
