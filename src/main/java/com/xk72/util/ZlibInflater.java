/*
 * Callers that already catch DataFormatException for bad compressed input also receive a failed
 * allocation during inflation that way, instead of an Error escaping. The public constructor keeps
 * the default zlib header handling; the private one passes nowrap through.
 */
package com.xk72.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An Inflater that reports an OutOfMemoryError while inflating as a DataFormatException.
 */
public final class ZlibInflater extends Inflater {

   public ZlibInflater() {
      super();
   }

   private ZlibInflater(boolean nowrap) {
      super(nowrap);
   }

   /**
    * A DataFormatException raised by the superclass itself propagates unchanged.
    */
   public final int inflate(byte[] b, int off, int len) throws DataFormatException {
      try {
         return super.inflate(b, off, len);
      } catch (OutOfMemoryError error) {
         throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
      }
   }

   public final int inflate(byte[] b) throws DataFormatException {
      try {
         return super.inflate(b);
      } catch (OutOfMemoryError error) {
         throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
      }
   }
}
