package com.xk72.charles.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a request body from named parameters, in the order they are added.
 */
public abstract class AbstractBodyBuilder {
   /** NameValuePair entries; a multipart builder also holds MultipartNameValue entries */
   protected List nameValues = new ArrayList();
   /**
    * Used until setCharset is called.
    */
   protected String charset = "UTF-8";

   public void setCharset(String charset) {
      this.charset = charset;
   }

   public void addParameter(String name, String value) {
      nameValues.add(new NameValuePair(name, value));
   }

   public void addParameter(String name, Object value) {
      // A null value stays a null String, not the text "null".
      addParameter(name, value != null ? value.toString() : null);
   }

   /**
    * The live list, not a copy: changes to it change the body built afterwards.
    */
   public List getParameters() {
      return nameValues;
   }

   /**
    * Same as getBody; each subclass builds the bytes.
    */
   public byte[] build() throws IOException {
      return getBody();
   }

   public abstract byte[] getBody() throws IOException;

   public abstract String getContentType();
}
