package com.xk72.charles.lib;

/**
 * The text ended where BNFParser expected more.
 */
public class BNFParseEOSException extends BNFParseException {
   /**
    * A subclass of its own, so callers can tell the end of the text from other errors, as
    * parseRest does at the end of a parameter list.
    */
   public BNFParseEOSException() {
      super("Unexpected end of input");
   }

   public BNFParseEOSException(String message) {
      super(message);
   }
}
