/*
 * Interprets Content-Type header values. It strips parameters, classifies XML and generic types,
 * and picks a MIME type from the header or from a filename through a MIME map loaded from the
 * classpath. detectCharset tries, in order, the charset parameter, a byte order mark, and then an
 * HTML meta tag or XML declaration in the body. decodeText and encodeString convert between bytes
 * and text with that charset. They fall back to the platform default when no charset is found or
 * the name is unsupported.
 */
package com.xk72.charles.lib;

import com.xk72.proxy.Fields;

import java.io.UnsupportedEncodingException;

import javax.activation.MimetypesFileTypeMap;

import org.apache.oro.text.perl.Perl5Util;

public final class ContentTypes {

   private static String XML_MIME = "application/xml";

   private static String HTML_MIME = "text/html";

   private static String TEXT_XML_MIME = "text/xml";

   private static String TEXT_PLAIN_MIME = "text/plain";

   private static String OCTET_STREAM_MIME = "application/octet-stream";

   private static MimetypesFileTypeMap mimeTypes;
   static {
      Class ownClass = ContentTypes.class;

      // Built once when the class loads. guessMimeType uses it to map filenames to types.
      mimeTypes = new MimetypesFileTypeMap(ownClass.getResourceAsStream("/META-INF/charles.mime.types"));
   }

   /**
    * Case-sensitive. Any subtype containing "/xml" or "+xml" counts, for example "image/svg+xml".
    * Null gives false.
    */
   public static boolean isXmlType(String t) {
      if (t != null)
         if (t.equals(TEXT_XML_MIME) || t.equals(XML_MIME) || t.indexOf("/xml") != -1 || t.indexOf("+xml") != -1)
            return true;
      return false;
   }

   public static String getContentType(Fields fields) {
      return fields.getField("Content-Type");
   }

   /**
    * Cuts at the first ';' and trims, so " text/html ; charset=UTF-8" becomes "text/html". Null
    * passes through.
    */
   private static String stripParameters(String contentType) {
      if (contentType != null) {
         int pos;
         if ((pos = contentType.indexOf(";")) != -1) {
            return contentType.substring(0, pos).trim();
         } else
            return contentType.trim();
      } else {
         return null;
      }
   }

   public static String getBaseContentType(Fields fields) {
      return stripParameters(fields.getField("Content-Type"));
   }

   /**
    * A specific header type always wins. Otherwise the filename decides, unless the map gives only
    * application/octet-stream, in which case the generic header type is kept. For example, a
    * text/plain header with an unknown extension stays text/plain. Without a filename, the header
    * type is returned, which may be null.
    */
   public static String guessMimeType(Fields fields, String filename) {
      String mimeType = stripParameters(fields.getField("Content-Type"));
      if (mimeType != null ? !isGenericType(mimeType) : false)
         return mimeType;// must be specific

      if (filename != null) {
         String fileTypeMimeType = mimeTypes.getContentType(filename);
         // For unknown names the map returns application/octet-stream, so this equals call has a
         // non-null value to test.
         if (fileTypeMimeType.equals(OCTET_STREAM_MIME) && mimeType != null)
            return mimeType;
         else
            return fileTypeMimeType;
      } else
         return mimeType;
   }

   private static boolean isGenericType(String mimeType) {
      if (mimeType != null)
         if (mimeType.equals(OCTET_STREAM_MIME) || mimeType.equals(TEXT_PLAIN_MIME))
            return true;
      return false;
   }

   public static String parseCharset(String input) {
      if (input != null) {
         Perl5Util perl = new Perl5Util();
         // The pattern needs a ';' before "charset" and has no case flag, so "CHARSET=" is not
         // found. The lazy group stops before trailing whitespace and the next ';'. For example,
         // "text/html; charset=\"utf-8\" ; q=1" captures "\"utf-8\"", which becomes utf-8.
         if (perl.match("/;\\s*charset\\s*=\\s*(.*?)\\s*(;|$)/", input)) {
            String charset = perl.group(1);

            // Charset values may have quotes around them.
            if (charset.startsWith("\"") && charset.endsWith("\"")) {
               charset = charset.substring(1, charset.length() - 1);
            }

            return charset;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public static String getCharset(Fields headers) {
      return parseCharset(headers.getField("Content-Type"));
   }

   /**
    * A charset parameter in the header is returned at once, even if the body's byte order mark
    * says otherwise.
    */
   public static String detectCharset(Fields fields, byte[] bytes) {
      String contentType = fields.getField("Content-Type");

      String found = parseCharset(contentType);
      if (found != null)
         return found;

      // Byte order marks are checked only when at least 4 bytes are present. UTF-32LE (FF FE 00
      // 00) is tested before UTF-16LE because it begins with the same FF FE.
      if (bytes.length >= 4) {
         if (bytes[0] == 0x00 && bytes[1] == 0x00 && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) {
            return "UTF-32BE";
         }
         if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE && bytes[2] == 0x00 && bytes[3] == 0x00) {
            return "UTF-32LE";
         }
         if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
            return "UTF-8";
         }
         if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
            return "UTF-16BE";
         }
         if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
            return "UTF-16LE";
         }
      }

      String baseType = stripParameters(contentType);

      if (baseType != null ? baseType.equals(HTML_MIME) : false) {
         // Look for a meta element whose HTTP-EQUIV is Content-Type and
         // whose CONTENT contains a charset designation.
         String text = new String(bytes).toLowerCase();
         // The body is decoded with the platform default and lower-cased, so the search ignores
         // case and any charset it returns is lower-case.
         int metaStart = text.indexOf("<meta");
         while (metaStart != -1) {
            int metaEnd = text.indexOf(">", metaStart);
            if (metaEnd != -1) {
               String meta = text.substring(metaStart, metaEnd);
               // The tag only has to contain "content-type" and "charset=" somewhere inside it.
               // The value runs over a-z, 0-9 and "-.:_", so a quote or space ends it. For
               // example, content="text/html; charset=ISO-8859-1" yields iso-8859-1.
               if (meta.indexOf("content-type") != -1) {
                  int charsetoff = meta.indexOf("charset=");
                  if (charsetoff != -1) {
                     charsetoff += 8;
                     StringBuffer charset = new StringBuffer();
                     // 0 marks the end of the tag text. It is not an allowed character, so the
                     // loop stops there.
                     char c = charsetoff < meta.length() ? meta.charAt(charsetoff++) : 0;
                     while ((c >= 'a' && c <= 'z') ||
                              (c >= '0' && c <= '9') ||
                              (c == '-' || c == '.' || c == ':' || c == '_')) {
                        charset.append(c);
                        c = charsetoff < meta.length() ? meta.charAt(charsetoff++) : 0;
                     }
                     if (charset.length() > 0)
                        return charset.toString();
                  }
               }
            } else
               break;
            metaStart = text.indexOf("<meta", metaStart + 1);
         }
         return null;
      } else if (baseType != null ? isXmlType(baseType) : false) {
         // Look for the encoding in the XML declaration
         String text = new String(bytes).toLowerCase();
         // Only the first XML declaration is examined. The value must be double-quoted with no
         // space around '='. 10 is the length of encoding=", so encoding="UTF-8" yields utf-8.
         int metaStart = text.indexOf("<?xml");
         if (metaStart != -1) {
            int metaEnd = text.indexOf(">", metaStart);
            if (metaEnd != -1) {
               String meta = text.substring(metaStart, metaEnd);
               int encStart = meta.indexOf("encoding=\"");
               if (encStart != -1) {
                  int encEnd = meta.indexOf("\"", encStart + 10);
                  if (encEnd != -1) {
                     return meta.substring(encStart + 10, encEnd);
                  }
               }
            }
         }
         return null;
      } else {
         return null;
      }
   }

   /**
    * Follows the same steps as the Fields version, but takes the raw header value.
    */
   private static String detectCharset(String contentType, byte[] bytes) {
      String found = parseCharset(contentType);
      if (found != null)
         return found;

      if (bytes.length >= 4) {
         if (bytes[0] == 0x00 && bytes[1] == 0x00 && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) {
            return "UTF-32BE";
         }
         if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE && bytes[2] == 0x00 && bytes[3] == 0x00) {
            return "UTF-32LE";
         }
         if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
            return "UTF-8";
         }
         if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
            return "UTF-16BE";
         }
         if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
            return "UTF-16LE";
         }
      }

      String baseType = stripParameters(contentType);

      if (baseType != null ? baseType.equals(HTML_MIME) : false) {
         // Look for a meta element whose HTTP-EQUIV is Content-Type and
         // whose CONTENT contains a charset designation.
         String text = new String(bytes).toLowerCase();
         int metaStart = text.indexOf("<meta");
         while (metaStart != -1) {
            int metaEnd = text.indexOf(">", metaStart);
            if (metaEnd != -1) {
               String meta = text.substring(metaStart, metaEnd);
               if (meta.indexOf("content-type") != -1) {
                  int charsetoff = meta.indexOf("charset=");
                  if (charsetoff != -1) {
                     charsetoff += 8;
                     StringBuffer charset = new StringBuffer();
                     char c = charsetoff < meta.length() ? meta.charAt(charsetoff++) : 0;
                     while ((c >= 'a' && c <= 'z') ||
                              (c >= '0' && c <= '9') ||
                              (c == '-' || c == '.' || c == ':' || c == '_')) {
                        charset.append(c);
                        c = charsetoff < meta.length() ? meta.charAt(charsetoff++) : 0;
                     }
                     if (charset.length() > 0)
                        return charset.toString();
                  }
               }
            } else
               break;
            metaStart = text.indexOf("<meta", metaStart + 1);
         }
         return null;
      } else if (baseType != null ? isXmlType(baseType) : false) {
         // Look for the encoding in the XML declaration
         String text = new String(bytes).toLowerCase();
         int metaStart = text.indexOf("<?xml");
         if (metaStart != -1) {
            int metaEnd = text.indexOf(">", metaStart);
            if (metaEnd != -1) {
               String meta = text.substring(metaStart, metaEnd);
               int encStart = meta.indexOf("encoding=\"");
               if (encStart != -1) {
                  int encEnd = meta.indexOf("\"", encStart + 10);
                  if (encEnd != -1) {
                     return meta.substring(encStart + 10, encEnd);
                  }
               }
            }
         }
         return null;
      } else {
         return null;
      }
   }

   public static String decodeText(Fields fields, byte[] bytes) {
      return decodeText(fields, bytes, 0, bytes.length);
   }

   /**
    * s is an offset and e is a byte count, passed on to the String constructor. For example, s=2
    * and e=5 decode bytes 2 to 6. Charset detection still scans the whole array. Null fields mean
    * no detection.
    */
   public static String decodeText(Fields fields, byte[] bytes, int s, int e) {
      String charset = null;

      if (fields != null)
         charset = detectCharset(fields, bytes);

      return decodeText(charset, bytes, s, e);
   }

   public static String decodeText(String charset, byte[] bytes) {
      return decodeText(charset, bytes, 0, bytes.length);
   }

   public static String decodeText(String charset, byte[] bytes, int s, int e) {
      try {
         String txt;
         if (charset != null) {
            // When the name starts with "UTF", a leading U+FEFF produced by a byte order mark is
            // removed.
            txt = new String(bytes, s, e, charset);
            // drop a leading byte order mark
            if (charset.toUpperCase().startsWith("UTF") &&
                    (txt.length() > 0 ? txt.charAt(0) == 0xFEFF : false))
               txt = txt.substring(1);
         } else
            txt = new String(bytes, s, e);
         return txt;
      } catch (UnsupportedEncodingException encE) {
         // An unsupported charset name falls back to the platform default instead of failing.
         return new String(bytes, s, e);
      }
   }

   /**
    * Uses only the header's charset parameter and does not inspect the body.
    */
   private static byte[] encodeText(Fields fields, String text) {
      String charset = null;

      if (fields != null)
         charset = getCharset(fields);

      return encodeString(charset, text);
   }

   /**
    * A null or unsupported charset encodes with the platform default.
    */
   public static byte[] encodeString(String charset, String text) {
      try {
         byte[] bytes;
         if (charset != null)
            bytes = text.getBytes(charset);
         else
            bytes = text.getBytes();
         return bytes;
      } catch (UnsupportedEncodingException encE) {
         return text.getBytes();
      }
   }

}
