/*
 * Turns the inherited name/value list into an x-www-form-urlencoded request body, with pairs
 * joined by '&'. It also reports the matching content type using the inherited charset.
 */
package com.xk72.charles.lib;


import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

public final class FormBodyBuilder extends AbstractBodyBuilder
{
   public final byte[] getBody()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);

      boolean first = true;
      for (Iterator it = nameValues.iterator(); it.hasNext();)
      {
         if (!first)
         {
            ps.print('&');
         }
         else first = false;

         NameValuePair nv = (NameValuePair)it.next();
         ps.print(nv.getName());

         ps.print('=');
         // Names are printed as given, and only values go through UrlCodec.encode. A null value
         // still leaves the '=', so a pair named q with no value is written as q=.
         if (nv.getValue() != null)
         {
            ps.print(UrlCodec.encode(nv.getValue().toString(), charset));
         }
      }

      ps.close();

      return baos.toByteArray();
   }

   public final String getContentType()
   {
      return "application/x-www-form-urlencoded; charset=" + charset;
   }
}
