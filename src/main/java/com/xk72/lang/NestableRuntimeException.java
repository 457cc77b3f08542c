package com.xk72.lang;

/**
 * An unchecked exception that carries the exception that caused it.
 */
public class NestableRuntimeException extends RuntimeException {
   public NestableRuntimeException(String message) {
      super(message);
   }

   /**
    * The message becomes cause.toString(), or null when the cause is null.
    */
   public NestableRuntimeException(Throwable cause) {
      super(cause);
   }

   public NestableRuntimeException(String message, Throwable cause) {
      super(message, cause);
   }
}
