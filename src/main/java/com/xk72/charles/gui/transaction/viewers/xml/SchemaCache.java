/*
 * Fetches content from a URL and keeps its bytes in a static map shared by all callers, keyed by
 * an identifier string. A later request for the same key is served from memory as an InputSource,
 * with no new download.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public final class SchemaCache {
  /**
   * Guarded by synchronizing on the map itself, and each access below takes that lock.
   */
  private static final Map cache = new HashMap();
  
  private static boolean isCached(String paramString) {
    synchronized (cache) {
      return cache.containsKey(paramString);
    } 
  }
  
  private static InputSource resolveSource(String paramString1, String paramString2, String paramString3) {
    InputSource inputSource;
    // A null or empty key yields null without any lookup or fetch.
    if (paramString1 != null && paramString1.length() > 0) {
      byte[] arrayOfByte;
      if (!isCached(paramString1))
        try {
          URL uRL;
          // Given a base, the location is resolved relative to it, and the resolved absolute form
          // replaces the location and becomes the source's system ID.
          if (paramString3 != null) {
            URL uRL1 = new URL(paramString3);
            uRL = new URL(uRL1, paramString2);
            paramString2 = uRL.toString();
          } else {
            uRL = new URL(paramString2);
          } 
          InputStream inputStream = uRL.openStream();
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          StreamUtil.copy(inputStream, byteArrayOutputStream);
          inputStream.close();
          byteArrayOutputStream.close();
          arrayOfByte = byteArrayOutputStream.toByteArray();
          synchronized (cache) {
            cache.put(paramString1, arrayOfByte);
          } 
        } catch (IOException iOException) {
          iOException.printStackTrace();
          arrayOfByte = null;
        }  
      else
        synchronized (cache) {
          arrayOfByte = (byte[])cache.get(paramString1);
        }  
      if (arrayOfByte != null) {
        inputSource = new InputSource(new ByteArrayInputStream(arrayOfByte));
        inputSource.setSystemId(paramString2);
        return inputSource;
      } 
      return null;
    } 
    return null;
  }
}
