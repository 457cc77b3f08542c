/*
 * Checks that MultipartBodyBuilder and MultipartBody round-trip form-data parts. Text and binary
 * attachments are built with a fixed boundary, parsed back from a stream using the builder's
 * Content-Type, edited, and rebuilt from the parsed body. It also checks that a multipart
 * Content-Type is recognised regardless of case, and that bodies with no boundary, the wrong
 * boundary or no closing delimiter raise IOException.
 */
package com.xk72.charles.lib.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MultipartTest {
   @Test
   public void buildParseAndRebuildRoundTrip() throws Exception {
      MultipartBodyBuilder builder = new MultipartBodyBuilder();
      builder.setBoundary("XyZ");
      // The value holds a non-ASCII character and a CRLF, which must survive exactly in both
      // directions.
      builder.addParameter("text", "héllo\r\nworld");
      // The attachment bytes include CRLF and "--", the start of a delimiter line, so the parser
      // must split only on the full boundary.
      byte[] data = { 0, 1, 2, '\r', '\n', '-', '-' };
      builder.addParameter("file", new MultipartAttachment(data, "a.bin", "application/octet-stream"));
      byte[] body = builder.build();

      // The Content-Type from the builder carries the boundary that the parser needs to find the
      // parts.
      MultipartBody parsed = new MultipartBody(new ByteArrayInputStream(body), builder.getContentType());
      assertEquals(2, parsed.size());
      assertEquals("text", parsed.getPart(0).getName());
      assertEquals("héllo\r\nworld", parsed.getPart(0).getValue());
      assertFalse(parsed.getPart(0).isAttachment());
      MultipartAttachment file = (MultipartAttachment) parsed.getPart(1).getValue();
      assertEquals("a.bin", file.getClientFileName());
      assertEquals("application/octet-stream", file.getContentType());
      assertArrayEquals(data, file.getBytes());

      parsed.getPart(0).setValue("changed");
      // Building from a parsed body keeps its boundary, so the Content-Type still names XyZ.
      MultipartBodyBuilder rebuilt = new MultipartBodyBuilder(parsed);
      assertEquals("multipart/form-data; boundary=XyZ", rebuilt.getContentType());
      // The boundary is quoted this time, so quoted and bare boundary parameters must both be
      // accepted.
      MultipartBody again = new MultipartBody(new ByteArrayInputStream(rebuilt.getBody()), "multipart/form-data; boundary=\"XyZ\"");
      assertEquals("changed", again.getPart(0).getValue());
      assertArrayEquals(data, ((MultipartAttachment) again.getPart(1).getValue()).getBytes());
   }

   @Test
   public void multipartContentTypeIsRecognised() {
      Fields fields = new Fields();
      fields.setField("Content-Type", "Multipart/Form-Data; boundary=b");
      assertTrue(MultipartBody.isMultipart(fields));
      fields.setField("Content-Type", "text/plain");
      assertFalse(MultipartBody.isMultipart(fields));
   }

   @Test
   public void badBodiesAreRefused() {
      // Cases in order: no boundary parameter, a boundary that never appears in the body, and a
      // part cut off before any delimiter.
      String[][] cases = {
            { "multipart/form-data", "--b\r\n\r\nx\r\n--b--\r\n" },
            { "multipart/form-data; boundary=other", "--b\r\n\r\nx\r\n--b--\r\n" },
            { "multipart/form-data; boundary=b", "--b\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\ntruncated" } };
      for (int i = 0; i < cases.length; i++) {
         try {
            new MultipartBody(new ByteArrayInputStream(cases[i][1].getBytes()), cases[i][0]);
            fail("parsed case " + i);
         } catch (IOException expected) {
         }
      }
   }
}
