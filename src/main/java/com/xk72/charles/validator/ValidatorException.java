package com.xk72.charles.validator;

/**
 * The validator's reply could not be read.
 */
public class ValidatorException extends Exception {
   public ValidatorException(Throwable cause) {
      // Uses the cause's message, which may be null.
      super(cause.getMessage(), cause);
   }
}
