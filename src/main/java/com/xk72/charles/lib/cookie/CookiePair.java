/*
 * Holds one cookie name and an optional value, and converts between that and header text.
 * parsePair splits a character range at the first '=', trims both parts and removes surrounding
 * quotes. appendTo writes the pair back, quoting any value that contains ',', ';' or '"' so
 * CookieList parsing keeps it whole.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.util.StringUtils;

public final class CookiePair
{
   private String name;
   private String value;

   public CookiePair() {}

   public CookiePair(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public final void appendTo(StringBuffer toAppend)
   {
      // A null value writes only the name, which is how flags like Secure appear.
      toAppend.append(name);

      if (value != null)
      {
         toAppend.append('=');

         String val = value;
         // Values containing a separator or a quote are wrapped in quotes, with inner quotes
         // escaped by a backslash, so the value a,b is written as "a,b".
         if (val.indexOf(',') != -1 || val.indexOf(';') != -1 || val.indexOf('"') != -1)
         {
            toAppend.append('"');
            toAppend.append(StringUtils.replaceAll(val, "\"", "\\\""));
            toAppend.append('"');
         }
         else
         {
            toAppend.append(val);
         }
      }
   }

   public final String getName()
   {
      return name;
   }

   public final void setName(String name)
   {
      this.name = name;
   }

   public final String getValue()
   {
      return value;
   }

   public final void setValue(String value)
   {
      this.value = value;
   }

   public static CookiePair parsePair(char[] all, int start, int end)
   {
      String name = null;
      String value = null;
      int i;
      for (i = start; i < end; i++)
      {
         char c = all[i];
         if (c == '=')
         {
            // The split is at the first '=', so "a=b=c" gives name a and value "b=c".
            name = new String(all, start, i-start).trim();
            break;
         }
      }

      if (name != null)
      {
         value = new String(all, i+1, end-(i+1)).trim();

         // This reverses appendTo: the surrounding quotes are stripped and each \" becomes ".
         if (value.startsWith("\"") && value.endsWith("\""))
         {
            value = value.substring(1, value.length()-1);
            value = StringUtils.replaceAll(value, "\\\"", "\"");
         }
      }
      else
      {
         // With no '=', the whole trimmed segment becomes the name and the value stays null.
         name = new String(all, start, end-start).trim();
      }

      return new CookiePair(name, value);
   }
}
