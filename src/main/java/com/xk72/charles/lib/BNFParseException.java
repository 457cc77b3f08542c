package com.xk72.charles.lib;

import java.text.ParseException;

/**
 * The text does not follow the grammar BNFParser reads.
 */
public class BNFParseException extends ParseException {
   public BNFParseException(String message) {
      // The error offset is always 0; the message carries the detail.
      super(message, 0);
   }
}
