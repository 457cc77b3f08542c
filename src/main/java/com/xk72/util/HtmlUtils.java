package com.xk72.util;


import java.awt.Color;

public final class HtmlUtils {

   /**
    * Escapes &, ", <, >, ' characters.
    * @param content
    * @return
    */
   public static String escapeHtml(String content) {
      // Null passes through as null.
      if (content == null) {
         return null;
      }
      // '&' must be escaped first, otherwise the '&' of "&lt;" and the others would be escaped
      // again into "&amp;lt;".
      content = StringUtils.replaceAll(content, "&", "&amp;");
      content = StringUtils.replaceAll(content, "<", "&lt;");
      content = StringUtils.replaceAll(content, ">", "&gt;");
      content = StringUtils.replaceAll(content, "\"", "&quot;");
      content = StringUtils.replaceAll(content, "\'", "&#039;");
      return content;
   }

   /**
    * Returns a string with entities (&, ", <, >, ') unescaped
    * @param content
    * @return
    */
   private static String unescapeHtml(String content) {
      if (content == null) {
         return null;
      }
      content = StringUtils.replaceAll(content, "&amp;", "&");
      content = StringUtils.replaceAll(content, "&lt;", "<");
      content = StringUtils.replaceAll(content, "&gt;", ">");
      content = StringUtils.replaceAll(content, "&quot;", "\"");
      content = StringUtils.replaceAll(content, "&#039;", "\'");
      return content;
   }

   /**
    * Replaces every kind of newline with a &lt;br /&gt; tag.
    * @param content
    * @return
    */
   private static String newlinesToBr(String content) {
      // CRLF is replaced first so it gives one tag rather than two.
      content = StringUtils.replaceAll(content, "\r\n", "<br />");
      content = StringUtils.replaceAll(content, "\n", "<br />");
      content = StringUtils.replaceAll(content, "\r", "<br />");
      return content;
   }

   /**
    * Replaces &lt;br&gt; tags, in any case, with newlines.
    * @param content
    * @return
    */
   private static String brToNewlines(String content) {
      // Only these three spellings are matched, in any letter case; variants such as "<br >" stay.
      content = StringUtils.replaceIgnoreCase(content, "<br />", "\n");
      content = StringUtils.replaceIgnoreCase(content, "<br/>", "\n");
      content = StringUtils.replaceIgnoreCase(content, "<br>", "\n");
      return content;
   }

   /**
    * Removes everything between '<' and '>'. An unclosed '<' drops the rest of the text.
    * @param content
    * @return
    */
   public static String stripHtmlTags(String content) {
      // Example: "a<b>c" gives "ac" and "a<b" gives "a". Null content throws NullPointerException.
      final String text = content;
      StringBuffer result = new StringBuffer();
      int cur = 0, from, to;
      from = text.indexOf('<');
      while (from != -1) {
         to = text.indexOf('>', from + 1);
         if (to == -1) {
            result.append(text.substring(cur, from));
            cur = text.length();
            break;
         }
         result.append(text.substring(cur, from));
         cur = to + 1;
         from = text.indexOf('<', cur);
      }
      result.append(text.substring(cur));
      return result.toString();
   }

   /**
    * Returns the hexadecimal value of a color without preceeding '#'.
    * @param color Color to format, e.g. new Color(255, 255, 255).
    * @return A string representing the hex value, e.g. "ffffff".
    */
   private static String colorToHex(Color color) {
      // Each component is padded to two digits, so Color(10, 255, 0) gives "0aff00" and the result
      // is always six characters.
      String r = Integer.toHexString(color.getRed());
      String g = Integer.toHexString(color.getGreen());
      String b = Integer.toHexString(color.getBlue());
      StringBuffer result = new StringBuffer(10);
      if (r.length() < 2) {
         result.append('0');
      }
      result.append(r);
      if (g.length() < 2) {
         result.append('0');
      }
      result.append(g);
      if (b.length() < 2) {
         result.append('0');
      }
      result.append(b);
      return result.toString();
   }

   /**
    * Converts a hex color to an instance of Color.
    * The first '#' is stripped.
    * @param code The hex code, e.g. "ffffff" or "#ffffff".
    * @return A Color object that represents the color, e.g. new Color(255, 255, 255).
    * @see #colorToHex(java.awt.Color)
    */
   private static Color hexToColor(String code) {
      // At least six characters must follow the optional '#', or substring throws
      // StringIndexOutOfBoundsException; anything after the sixth is ignored.
      if (code.startsWith("#")) {
         code = code.substring(1);
      }
      return new Color(
              Integer.parseInt(code.substring(0, 2), 16),
              Integer.parseInt(code.substring(2, 4), 16),
              Integer.parseInt(code.substring(4, 6), 16));
   }
}
