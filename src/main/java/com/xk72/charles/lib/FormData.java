/*
 * Parses a query or form body into an ordered list of NameValuePair, URL-decoding each part with
 * the given encoding. The constructor picks '&' or ';' as the pair separator and keeps it, so
 * toString rebuilds the text with the same separator. fromTransaction feeds in a transaction's
 * query and the charset taken from its request header. The static checks compare a header's base
 * content type against two form type spellings, and the getters read pairs by index or by exact
 * name.
 */
package com.xk72.charles.lib;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public final class FormData
{
   private List pairs = new ArrayList();
   private String encoding;

   private static final char AMPERSAND = '&';
   /**
    * Starts as '&'. The constructor switches it to ';' only when the query has no '&' but does
    * contain ';', and toString reuses it.
    */
   private char separator = AMPERSAND;

   public static boolean isFormUrlEncoded(Fields fields)
   {
      String base = ContentTypes.getBaseContentType(fields);

      return isFormContentType(base);
   }

   private static boolean isFormContentType(String contentType)
   {
      // Accepts both form content type spellings, and a null base type gives false.
      return contentType != null &&
         (contentType.equals("application/x-www-form-urlencoded") || contentType.equals("application/x-www-urlencoded"));
   }

   public static FormData fromTransaction(Transaction transaction)
   {
      String query = transaction.getQuery();
      // A null query is treated as empty, so the constructor's loop never runs and the form has
      // zero pairs.
      if (query == null) query = "";

      Fields fields = transaction.getRequestHeader();
      return new FormData(query, (fields != null ? ContentTypes.getCharset(fields) : null));
   }

   public FormData() {}

   public FormData(String query, String encoding)
   {
      this.encoding = encoding;

      int start = 0;
      int pos = query.indexOf(separator);

      if (pos == -1)
      {
         // Without any '&', fall back to ';' as the pair separator
         pos = query.indexOf(';');
         if (pos != -1)
         {
            separator = ';';
         }
      }

      // With neither separator present, the whole query is one pair: pos is set to the end and the
      // loop runs once, so "x" gives one pair named x with a null value.
      if (pos == -1)
      {
         pos = query.length();
      }

      // query.substring(start, pos) is the current segment. For "a=1&&b=2" the empty middle
      // segment trims to length 0 and is skipped, giving two pairs.
      while (start < query.length())
      {
         String pair = query.substring(start, pos);

         int eq = pair.indexOf('=');
         if (eq != -1)
         {
            // The split is at the first '=', so "a=b=c" gives name a and value "b=c". Only the
            // name is trimmed.
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq+1);
            try
            {
               pairs.add(
                  new NameValuePair(
                     UrlCodec.decode(name, encoding),
                     UrlCodec.decode(value, encoding)));
            }
            catch (IllegalArgumentException iae)
            {
               // If either part fails to decode, for example a truncated %u escape, the pair is
               // kept with its raw, undecoded text instead of being dropped.
               System.err.println("URLEncodedParser: " + iae);
               pairs.add(new NameValuePair(name, value));
            }
         }
         else
         {
            pair = pair.trim();
            if (pair.length() > 0)
            {
               try
               {
                  pairs.add(new NameValuePair(UrlCodec.decode(pair, encoding), null));
               }
               catch (IllegalArgumentException iae)
               {
                  System.err.println("URLEncodedParser: " + iae);
                  pairs.add(new NameValuePair(pair, null));
               }
            }
         }

         // This steps past the separator. Once pos has reached query.length(), start becomes
         // length+1 and the loop ends. A trailing "&" also ends it, because start then equals the
         // length.
         start = pos+1;
         pos = query.indexOf(separator, start);
         if (pos == -1)
         {
            pos = query.length();
         }
      }
   }

   public final String toString()
   {
      StringBuffer sb = new StringBuffer();

      int size = pairs.size();
      for (int i = 0; i < size; i++)
      {
         NameValuePair nv = (NameValuePair)pairs.get(i);
         // A separator is written only after something has already been written, so the output
         // never starts with one.
         if (sb.length() > 0) sb.append(separator);

         if (nv.getName() != null)
         {
            sb.append(UrlCodec.encode(nv.getName(), encoding));
            sb.append('=');
            // A valueless pair is written as "name=", so parsing "x" and calling toString gives
            // "x=".
            if (nv.getValue() != null)
            {
               sb.append(UrlCodec.encode(nv.getValue(), encoding));
            }
         }
      }

      return sb.toString();
   }

   public final NameValuePair getPair(int index)
   {
      return (NameValuePair)pairs.get(index);
   }

   public final String getName(int i)
   {
      return getPair(i).getName();
   }

   public final String getValue(int i)
   {
      return getPair(i).getValue();
   }

   private void setName(int i, String name)
   {
      NameValuePair nv = getPair(i);
      nv.setName(name);
   }

   private void setValue(int i, String value)
   {
      NameValuePair nv = getPair(i);
      nv.setValue(value);
   }

   private void addPair(String name, String value)
   {
      pairs.add(new NameValuePair(name, value));
   }

   public final String getValue(String name)
   {
      int size = pairs.size();
      for (int i = 0; i < size; i++)
      {
         NameValuePair nv = (NameValuePair)pairs.get(i);
         // The match is exact and case-sensitive, and the first matching pair wins. With no match
         // the method returns null.
         if (nv.getName().equals(name))
         {
            return nv.getValue();
         }
      }

      return null;
   }

   public final List getPairs()
   {
      // This is the live list, so adding or removing pairs here changes this form and its toString
      // output.
      return pairs;
   }

   public final int size()
   {
      return pairs.size();
   }
}
