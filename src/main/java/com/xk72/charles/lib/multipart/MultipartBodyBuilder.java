/*
 * Writes a multipart/form-data body from the parameters in insertion order. Plain parameters are
 * NameValuePairs from the base class, and attachments are wrapped as MultipartNameValues; getBody
 * accepts both, so a MultipartBody's parts can be added as they are. The boundary is made once, on
 * first use, and then kept, so getContentType and getBody agree whichever is called first.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a multipart/form-data body. Parameters are NameValuePairs or, for files,
 * MultipartNameValues holding a MultipartAttachment.
 */
public class MultipartBodyBuilder extends AbstractBodyBuilder {
   private String boundary;

   public MultipartBodyBuilder() {
   }

   /**
    * Builds the parts of a parsed body again, with its boundary and charset.
    */
   public MultipartBodyBuilder(MultipartBody body) {
      // The parsed parts are MultipartNameValue entries, which getBody reads alongside
      // NameValuePairs.
      nameValues.addAll(body.getParts());
      boundary = body.getBoundary();
      // getCharset never returns null, so a body without a charset is written in UTF-8.
      charset = body.getCharset();
   }

   /**
    * Null keeps a generated boundary.
    */
   public void setBoundary(String boundary) {
      this.boundary = boundary;
   }

   public String getBoundary() {
      if (boundary == null) {
         // Once created, the boundary stays the same for later calls unless setBoundary replaces
         // it.
         boundary = "----------" + Long.toHexString(System.currentTimeMillis()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
      }
      return boundary;
   }

   /**
    * Entries must be NameValuePairs or MultipartNameValues; getBody casts anything else to
    * NameValuePair.
    */
   public void addParameters(List parameters) {
      nameValues.addAll(parameters);
   }

   public void addParameter(String name, Object value) {
      // Only attachments are wrapped; any other value goes to the base class, which stores it as
      // its toString text.
      if (value instanceof MultipartAttachment) {
         nameValues.add(new MultipartNameValue(name, value));
      } else {
         super.addParameter(name, value);
      }
   }

   public byte[] getBody() throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      String delimiter = "--" + getBoundary();
      for (Iterator i = nameValues.iterator(); i.hasNext();) {
         Object entry = i.next();
         String name;
         Object value;
         if (entry instanceof MultipartNameValue) {
            name = ((MultipartNameValue) entry).getName();
            value = ((MultipartNameValue) entry).getValue();
         } else {
            name = ((NameValuePair) entry).getName();
            value = ((NameValuePair) entry).getValue();
         }
         StringBuffer head = new StringBuffer();
         head.append(delimiter).append("\r\n");
         head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
         if (value instanceof MultipartAttachment) {
            MultipartAttachment attachment = (MultipartAttachment) value;
            // With no file name, no filename parameter is written, and MultipartBody would read
            // the part back as a String.
            if (attachment.getClientFileName() != null) {
               head.append("; filename=\"").append(attachment.getClientFileName()).append('"');
            }
            head.append("\r\n");
            if (attachment.getContentType() != null) {
               head.append("Content-Type: ").append(attachment.getContentType()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(charset));
            if (attachment.getBytes() != null) {
               out.write(attachment.getBytes());
            }
         } else {
            // Text parts get no Content-Type header, only the blank line that ends the headers.
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(charset));
            if (value != null) {
               out.write(value.toString().getBytes(charset));
            }
         }
         // This CRLF comes before the next delimiter, matching the CRLF that MultipartBody treats
         // as part of the delimiter.
         out.write(CRLF);
      }
      // The closing delimiter ends with "--"; an empty parameter list gives just this line.
      out.write((delimiter + "--\r\n").getBytes(charset));
      return out.toByteArray();
   }

   private static final byte[] CRLF = { '\r', '\n' };

   public String getContentType() {
      return "multipart/form-data; boundary=" + getBoundary();
   }
}
