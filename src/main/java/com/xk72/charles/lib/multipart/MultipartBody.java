/*
 * Splits a multipart body into parts when it is constructed: the whole stream is read into memory,
 * then the bytes are scanned for boundary delimiters. Each part's header block is read as
 * ISO-8859-1 text, and Content-Disposition decides whether the content is kept as raw bytes or
 * decoded to a String. The parts list is filled once in body order and is returned directly by
 * getParts. MultipartBodyBuilder can take a parsed body and write it out again.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.proxy.Fields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a multipart body (RFC 2046, as multipart/form-data uses it), read from its bytes and
 * Content-Type. Parts with a filename become MultipartAttachments, others String values.
 */
public class MultipartBody {
   private static final String DEFAULT_CHARSET = "UTF-8";

   private List parts = new ArrayList();
   private String boundary;
   private String charset;

   public MultipartBody(InputStream in, String contentType) throws IOException {
      boundary = getParameter(contentType, "boundary");
      if (boundary == null || boundary.length() == 0) {
         throw new IOException("No boundary in multipart Content-Type: " + contentType);
      }
      // The charset may be null here; getCharset supplies UTF-8 in that case.
      charset = ContentTypes.parseCharset(contentType);
      parse(readAll(in));
   }

   /**
    * Any multipart subtype counts, with case ignored.
    */
   public static boolean isMultipart(Fields fields) {
      String contentType = ContentTypes.getContentType(fields);
      return contentType != null && contentType.trim().toLowerCase().startsWith("multipart/");
   }

   private static byte[] readAll(InputStream in) throws IOException {
      // A null stream gives an empty body, which parse then rejects because no boundary is found.
      if (in == null) {
         return new byte[0];
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1) {
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }

   private void parse(byte[] body) throws IOException {
      // ISO-8859-1 turns each char of the boundary into exactly one byte, so the byte search
      // matches the text.
      byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
      // The CRLF before each following delimiter belongs to the delimiter, so it is not left at
      // the end of a part's content.
      byte[] partEnd = ("\r\n--" + boundary).getBytes("ISO-8859-1");
      // Any preamble before the first delimiter is skipped.
      int pos = indexOf(body, delimiter, 0);
      if (pos == -1) {
         throw new IOException("Multipart boundary not found");
      }
      pos += delimiter.length;
      while (true) {
         // "--" straight after a delimiter marks the closing boundary; any text after it is
         // ignored.
         if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
            return;
         }
         // rest of the boundary line
         int eol = indexOf(body, CRLF, pos);
         if (eol == -1) {
            throw new IOException("Multipart body ends without a closing boundary");
         }
         int headersEnd = indexOf(body, CRLFCRLF, eol);
         int contentStart;
         String headers;
         // The header block ends right where the boundary line ends, so the part has no headers
         // and its content starts four bytes after the line's CRLF.
         if (headersEnd == eol) {
            headers = "";
            contentStart = eol + 4;
         } else if (headersEnd == -1) {
            throw new IOException("Multipart part headers are not terminated");
         } else {
            // The headers run from just after the boundary line's CRLF up to the blank line.
            headers = new String(body, eol + 2, headersEnd - eol - 2, "ISO-8859-1");
            contentStart = headersEnd + 4;
         }
         // Content may hold CR and LF freely; only CRLF followed by "--" and the boundary ends it.
         int contentEnd = indexOf(body, partEnd, contentStart);
         if (contentEnd == -1) {
            throw new IOException("Multipart body ends without a closing boundary");
         }
         byte[] content = new byte[contentEnd - contentStart];
         System.arraycopy(body, contentStart, content, 0, content.length);
         addPart(headers, content);
         // Steps past the delimiter so the next pass checks for "--" or reads the next part's
         // boundary line.
         pos = contentEnd + partEnd.length;
      }
   }

   /**
    * If a header appears twice, the last one is used; without a Content-Disposition the part's
    * name is null.
    */
   private void addPart(String headers, byte[] content) throws IOException {
      String disposition = null;
      String partType = null;
      String[] lines = headers.split("\r\n");
      for (int i = 0; i < lines.length; i++) {
         int colon = lines[i].indexOf(':');
         if (colon == -1) {
            continue;
         }
         String name = lines[i].substring(0, colon).trim();
         String value = lines[i].substring(colon + 1).trim();
         if (name.equalsIgnoreCase("Content-Disposition")) {
            disposition = value;
         } else if (name.equalsIgnoreCase("Content-Type")) {
            partType = value;
         }
      }
      String name = getParameter(disposition, "name");
      String fileName = getParameter(disposition, "filename");
      // Any filename parameter, even filename="", makes the part an attachment.
      if (fileName != null) {
         parts.add(new MultipartNameValue(name, new MultipartAttachment(content, fileName, partType)));
      } else {
         String partCharset = ContentTypes.parseCharset(partType);
         // A part's own charset wins over the body's, which in turn falls back to UTF-8.
         parts.add(new MultipartNameValue(name, new String(content, partCharset != null ? partCharset : getCharset())));
      }
   }

   /**
    * A parameter of a header value such as "form-data; name=\"a\"", without quotes, or null.
    */
   static String getParameter(String headerValue, String parameter) {
      if (headerValue == null) {
         return null;
      }
      String[] params = headerValue.split(";");
      for (int i = 1; i < params.length; i++) {
         String param = params[i].trim();
         int eq = param.indexOf('=');
         if (eq != -1 && param.substring(0, eq).trim().equalsIgnoreCase(parameter)) {
            String value = param.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
               value = value.substring(1, value.length() - 1);
            }
            return value;
         }
      }
      return null;
   }

   private static final byte[] CRLF = { '\r', '\n' };
   private static final byte[] CRLFCRLF = { '\r', '\n', '\r', '\n' };

   /**
    * Checks each start position in turn; a pattern longer than the remaining data finds nothing
    * and gives -1.
    */
   private static int indexOf(byte[] data, byte[] pattern, int from) {
      outer: for (int i = from; i <= data.length - pattern.length; i++) {
         for (int j = 0; j < pattern.length; j++) {
            if (data[i + j] != pattern[j]) {
               continue outer;
            }
         }
         return i;
      }
      return -1;
   }

   /**
    * MultipartNameValue entries, in body order.
    */
   public List getParts() {
      return parts;
   }

   public int getPartCount() {
      return parts.size();
   }

   /**
    * Same as getPartCount.
    */
   public int size() {
      return parts.size();
   }

   public MultipartNameValue getPart(int i) {
      return (MultipartNameValue) parts.get(i);
   }

   public String getBoundary() {
      return boundary;
   }

   /**
    * The charset of text parts: the Content-Type's charset, else UTF-8.
    */
   public String getCharset() {
      return charset != null ? charset : DEFAULT_CHARSET;
   }
}
