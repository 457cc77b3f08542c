package com.xk72.util;

/**
 * A text value could not be converted to the type asked for.
 */
public class ConversionException extends Exception {
   /**
    * Holds the same value as getCause. It is null when the one-argument constructor was used.
    */
   private Throwable rootCause;

   public ConversionException(String message) {
      super(message);
   }

   public ConversionException(String message, Throwable rootCause) {
      super(message, rootCause);
      this.rootCause = rootCause;
   }

   public Throwable getRootCause() {
      return rootCause;
   }
}
