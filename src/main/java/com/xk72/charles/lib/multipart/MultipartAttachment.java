/*
 * Holds one file part of a multipart body: its raw bytes, the file name the client gave and its
 * content type. MultipartBody creates these for parts with a filename, and MultipartBodyBuilder
 * writes them back, leaving out a filename or Content-Type header that is null.
 */
package com.xk72.charles.lib.multipart;

/**
 * A file sent in a multipart body.
 */
public class MultipartAttachment {
   private byte[] bytes;
   /**
    * When null, the builder writes no filename, so a body read back would give this part as a
    * String.
    */
   private String clientFileName;
   private String contentType;

   public MultipartAttachment() {
   }

   public MultipartAttachment(byte[] bytes, String clientFileName, String contentType) {
      this.bytes = bytes;
      this.clientFileName = clientFileName;
      this.contentType = contentType;
   }

   public byte[] getBytes() {
      return bytes;
   }

   public void setBytes(byte[] bytes) {
      this.bytes = bytes;
   }

   public String getClientFileName() {
      return clientFileName;
   }

   public void setClientFileName(String clientFileName) {
      this.clientFileName = clientFileName;
   }

   public String getContentType() {
      return contentType;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   /**
    * Zero when no bytes are set, as well as for an empty file.
    */
   public int getLength() {
      return bytes != null ? bytes.length : 0;
   }
}
