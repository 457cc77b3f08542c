/*
 * Holds the ordered CookiePair entries of one cookie and parses and writes cookie header text.
 * parseList splits a header on commas into separate CookieLists, and parseCookie splits each of
 * those on semicolons into pairs. A double quote that is not preceded by a backslash toggles a
 * quoted state, and separators inside quotes are ignored. toHeaderString reverses the process,
 * joining pairs with "; " and cookies with ", ".
 */
package com.xk72.charles.lib.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CookieList
{
   private List pairs = new ArrayList();

   public final CookieList append(CookieList list)
   {
      // The other list's pair objects are added by reference, so both lists then share them.
      pairs.addAll(list.pairs);
      return this;
   }

   public static List parseList(String s)
   {
      char[] all = s.toCharArray();

      List cookies = new ArrayList();
      boolean inquotes = false;

      int start = 0;
      for (int i = 0; i < all.length; i++)
      {
         char c = all[i];
         // An escaped quote does not toggle, so 'a="x,y", b=2' gives two lists, [a=x,y] and [b=2].
         if (c == '"' && (i == 0 || all[i-1] != '\\'))
         {
            inquotes = !inquotes;
         }
         else if (!inquotes && c == ',')
         {
            cookies.add(parseCookie(all, start, i));
            start = i + 1;
         }
      }

      // The last segment is always added, so an empty string or a trailing comma yields a list
      // holding one pair with an empty name.
      cookies.add(parseCookie(all, start, all.length));

      return cookies;
   }

   public static String toHeaderString(List cookies)
   {
      StringBuffer toReturn = new StringBuffer();
      int size = cookies.size();
      for (int i = 0; i < size; i++)
      {
         if (i > 0)
         {
            // ", " goes between cookies, and appendTo puts "; " between the pairs within a cookie.
            toReturn.append(", ");
         }
         CookieList toAppend = (CookieList)cookies.get(i);
         appendTo(toAppend, toReturn);
      }
      return toReturn.toString();
   }

   private static List splitOnCommas(char[] all)
   {
      List cookies = new ArrayList();
      boolean inquotes = false;

      int start = 0;
      for (int i = 0; i < all.length; i++)
      {
         char c = all[i];
         if (c == '"' && (i == 0 || all[i-1] != '\\'))
         {
            inquotes = !inquotes;
         }
         else if (!inquotes && c == ',')
         {
            cookies.add(parseCookie(all, start, i));
            start = i + 1;
         }
      }

      cookies.add(parseCookie(all, start, all.length));

      return cookies;
   }

   public static CookieList parse(String s)
   {
      return parseCookie(s.toCharArray(), 0, s.length());
   }

   private static void appendTo(CookieList toAppend, StringBuffer toReturn)
   {
      int size = toAppend.size();
      for (int i = 0; i < size; i++)
      {
         if (i > 0)
         {
            toReturn.append("; ");
         }
         toAppend.get(i).appendTo(toReturn);
      }
   }

   private static CookieList parseCookie(char[] all, int start, int end)
   {
      CookieList list = new CookieList();
      boolean inquotes = false;

      for (int i = start; i < end; i++)
      {
         char c = all[i];
         if (c == '"' && (i == 0 || all[i-1] != '\\'))
         {
            inquotes = !inquotes;
         }
         else if (!inquotes && c == ';')
         {
            // Each ';' outside quotes closes a pair, and start moves just past it for the next
            // one.
            CookiePair pair = CookiePair.parsePair(all, start, i);
            list.add(pair);

            start = i + 1;
         }
      }

      // The final pair is always added, so "a=1;" ends with a pair whose name is empty.
      CookiePair pair = CookiePair.parsePair(all, start, end);
      list.add(pair);

      return list;
   }

   private List getPairs()
   {
      return pairs;
   }

   public final void add(CookiePair pair)
   {
      pairs.add(pair);
   }

   public final CookiePair getPair(String name)
   {
      for (Iterator it = pairs.iterator(); it.hasNext();)
      {
         CookiePair pair = (CookiePair)it.next();
         // The reference check lets getPair(null) find a pair with a null name. Otherwise names
         // match without regard to case, and the first match wins.
         if (pair.getName() == name)
         {
            return pair;
         }
         else if (pair.getName() != null && pair.getName().equalsIgnoreCase(name))
         {
            return pair;
         }
      }

      return null;
   }

   public final boolean remove(CookiePair pair)
   {
      // CookiePair does not override equals, so this removes that exact instance.
      return pairs.remove(pair);
   }

   public final boolean isEmpty()
   {
      return pairs.isEmpty();
   }

   public final int size()
   {
      return pairs.size();
   }

   public final CookiePair get(int i)
   {
      return (CookiePair)pairs.get(i);
   }
}
