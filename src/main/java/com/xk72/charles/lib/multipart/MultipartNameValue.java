package com.xk72.charles.lib.multipart;

/**
 * One part of a multipart body: a name, and either a String value or a MultipartAttachment.
 */
public class MultipartNameValue {
   private String name;
   private Object value;

   public MultipartNameValue(String name, Object value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   /**
    * True only for a MultipartAttachment value; String and null values are not attachments.
    */
   public boolean isAttachment() {
      return value instanceof MultipartAttachment;
   }

   /**
    * Only the name, for display; null when no name was given.
    */
   public String toString() {
      return name;
   }
}
