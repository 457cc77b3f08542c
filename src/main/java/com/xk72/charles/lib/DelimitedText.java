/*
 * Converts between delimited strings and lists or int arrays. join writes items separated by a
 * separator, newline by default. splitTokens and parseInts split on commas, spaces, tabs and line
 * breaks.
 */
package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class DelimitedText {
   public static String join(List strings) {
      return join(strings, "\n");
   }

   /**
    * A null list gives "". No separator follows the last item, and null items print as "null". For
    * example, [a, b] with ", " gives "a, b".
    */
   public static String join(List strings, String separator) {
      StringBuffer sb = new StringBuffer();
      if (strings != null) {
         final int S = strings.size();
         for (int i = 0; i < S; i++) {
            sb.append(strings.get(i));
            if (i + 1 < S)
               sb.append(separator);
         }
      }
      return sb.toString();
   }

   /**
    * Runs of delimiters collapse, so "a,, b" gives [a, b]. Input with no tokens returns null, not
    * an empty list.
    */
   public static List splitTokens(String text) {
      StringTokenizer st = new StringTokenizer(text, ", \t\r\n");
      ArrayList list = new ArrayList();
      while (st.hasMoreTokens())
         list.add(st.nextToken());
      if (!list.isEmpty())
         return list;
      else
         return null;
   }

   public static String join(int[] ints, String separator) {
      StringBuffer sb = new StringBuffer();
      if (ints != null) {
         final int S = ints.length;
         for (int i = 0; i < S; i++) {
            sb.append(ints[i]);
            if (i + 1 < S)
               sb.append(separator);
         }
      }
      return sb.toString();
   }

   /**
    * "80, 443" gives {80, 443}. A non-numeric token throws NumberFormatException, and input with
    * no tokens returns null.
    */
   public static int[] parseInts(String text) {
      StringTokenizer st = new StringTokenizer(text, ", \t\r\n");
      int C = st.countTokens();
      if (C > 0) {
         int[] ports = new int[C];
         for (int i = 0; i < C; i++) {
            ports[i] = Integer.parseInt(st.nextToken());
         }
         return ports;
      } else
         return null;
   }
}
