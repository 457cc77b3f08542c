/*
 * Checks body decoding by Content-Encoding and the content-type helpers.
 * ContentDecoders.decodeBytes must restore gzip and deflate bodies to the original text, pass
 * identity through, and throw IOException on bytes that are not in the named encoding.
 * ContentTypes must choose a MIME type from the declared header or the URL extension. It must also
 * find a charset in the header, an HTML meta tag, an XML declaration or a byte order mark.
 */
package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.xk72.proxy.Fields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class ContentDecodingTest {
   private static final byte[] TEXT = "hello hello hello, compressed world".getBytes();

   /**
    * Deflater's second argument is "nowrap", so true here builds a zlib-wrapped stream and false a
    * raw deflate stream; the test feeds both to the "deflate" decoder.
    */
   private static byte[] deflate(boolean zlibHeader) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, !zlibHeader));
      d.write(TEXT);
      // close finishes the compressor, so the trailing bytes are in the buffer before toByteArray
      // reads it.
      d.close();
      return out.toByteArray();
   }

   @Test
   public void gzipAndDeflateWithOrWithoutZlibHeader() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GZIPOutputStream gz = new GZIPOutputStream(out);
      gz.write(TEXT);
      gz.close();
      assertEquals(new String(TEXT), new String(ContentDecoders.decodeBytes(out.toByteArray(), "gzip")));
      assertEquals(new String(TEXT), new String(ContentDecoders.decodeBytes(deflate(true), "deflate")));
      assertEquals(new String(TEXT), new String(ContentDecoders.decodeBytes(deflate(false), "deflate")));
      assertEquals("identity passes through", new String(TEXT), new String(ContentDecoders.decodeBytes(TEXT, "identity")));
   }

   @Test
   public void undecodableBodiesFail() {
      // Bodies and encodings are paired by index: plain text is not a gzip stream, and a single
      // byte is not a complete deflate stream.
      byte[][] bodies = { TEXT, { 1 } };
      String[] encodings = { "gzip", "deflate" };
      for (int i = 0; i < bodies.length; i++) {
         try {
            ContentDecoders.decodeBytes(bodies[i], encodings[i]);
            fail(encodings[i]);
         } catch (IOException expected) {
         }
      }
   }

   @Test
   public void mimeTypeAndCharsetDetection() throws Exception {
      Fields fields = new Fields();
      fields.setField("Content-Type", "application/octet-stream");
      // A generic declared type such as application/octet-stream gives way to the type implied by
      // the URL's extension.
      assertEquals("image/png", ContentTypes.guessMimeType(fields, "/img/logo.png"));
      fields.setField("Content-Type", "text/css; charset=utf-8");
      assertEquals("declared specific type wins", "text/css", ContentTypes.guessMimeType(fields, "x.png"));
      // The charset comes back exactly as written in the Content-Type parameter.
      assertEquals("utf-8", ContentTypes.getCharset(fields));

      fields.setField("Content-Type", "text/html");
      // With no charset in the header, the HTML meta declaration is used and returned in lower
      // case.
      assertEquals("shift_jis", ContentTypes.detectCharset(fields, "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">".getBytes()));
      fields.setField("Content-Type", "application/rss+xml");
      assertEquals("iso-8859-1", ContentTypes.detectCharset(fields, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rss/>".getBytes()));
      // A leading FF FE byte order mark selects UTF-16LE, reported with that capitalisation.
      assertEquals("UTF-16LE", ContentTypes.detectCharset(fields, new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }));
      fields.setField("Content-Type", "text/plain");
      // Text with no header charset, markup declaration or byte order mark yields null, not a
      // default charset.
      assertNull(ContentTypes.detectCharset(fields, "plain".getBytes()));
      assertEquals("é", ContentTypes.decodeText("UTF-8", new byte[] { (byte) 0xC3, (byte) 0xA9 }));
   }
}
