/*
 * Turns content-coding names into decoding input streams. wrapDecoder picks a decoder by exact
 * name and returns the stream unchanged for any other name, and decodeBytes runs a byte array
 * through it into memory. For deflate, a missing zlib header is added so that raw deflate data
 * inflates as well.
 */
package com.xk72.charles.lib;

import com.xk72.proxy.io.CompressInputStream;
import com.xk72.util.StreamUtil;
import com.xk72.util.ZlibInflater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class ContentDecoders {

   private static String GZIP_ENCODING = "gzip";
   private static String COMPRESS_ENCODING = "compress";
   private static String DEFLATE_ENCODING = "deflate";

   /**
    * Errors during the copy are swallowed, so corrupt or truncated data yields partial output.
    * Errors raised while building the decoder, such as a bad gzip header or a missing deflate
    * header, still propagate.
    */
   public static byte[] decodeBytes(byte[] bytes, String encoding) throws IOException  {
      InputStream is = wrapDecoder(new ByteArrayInputStream(bytes), encoding);
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      try {
         StreamUtil.copy(is, o);
      } catch (IOException e) {
         // keep whatever was decoded before the error
      }

      o.flush();
      return o.toByteArray();
   }

   public static InputStream wrapDecoder(InputStream is, String encoding) throws IOException {
      // Names are compared case-sensitively with equals, so "GZIP" passes through undecoded. The
      // encoding must not be null.
      if (encoding.equals(GZIP_ENCODING))
         return new GZIPInputStream(is);
      else if (encoding.equals(COMPRESS_ENCODING))
         return new CompressInputStream(is);
      else if (encoding.equals(DEFLATE_ENCODING)) {
         // Raw deflate streams without a zlib header get one prepended.

         final int SIZE = 4;
         // A capacity of 4 holds the two peeked bytes plus the two header bytes that may be pushed
         // in front of them.
         PushbackInputStream pis = new PushbackInputStream(is, SIZE);
         byte[] header = new byte[2];
         int got;
         if ((got = StreamUtil.readFully(pis, header)) == 2) {
            // A zlib header read as a big-endian 16-bit value is a multiple of 31. For example,
            // 0x78 0x9C gives 30876, which is 31 × 996.
            int h = ((header[0] & 0xff) << 8) + (header[1] & 0xff);
            if (h % 31 == 0) {
               pis.unread(header);
               return new InflaterInputStream(pis, new ZlibInflater());
            } else {
               // no header
               pis.unread(header);
               // unread pushes bytes in front of what is already pushed back, so the stream then
               // reads 78 01 followed by the original two bytes. 0x7801 is 30721, which is 31 ×
               // 991, a valid header.
               header[0] = 0x78;
               header[1] = 0x01;
               pis.unread(header);
               return new InflaterInputStream(pis, new ZlibInflater());
            }
         } else {
            // not enough for header
            throw new EOFException("No header bytes for DEFLATE stream");
         }
      }

      return is;
   }

}
