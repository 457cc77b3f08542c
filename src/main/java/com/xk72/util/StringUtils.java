package com.xk72.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class StringUtils {

   public static void main(String[] argv) {
      checkEscaping("test\none\rtwo\bthree");
      checkEscaping("test\\one");
      checkEscaping("test\\one");
      checkEscaping("test\\x3eone");
      System.out.println(unescapeJava("\\x3e should be >"));
      System.out.println(unescapeJava("\\u003e should be >"));
   }

   private static void checkEscaping(String source) {
      String processing = source;
      processing = replaceAll(processing, "\\", "\\\\");
      processing = replaceAll(processing, "\"", "\\\"");
      processing = replaceAll(processing, "'", "\\'");
      processing = replaceAll(processing, "" + '\0', "\\000");
      processing = replaceAll(processing, "" + '\u0008', "\\b");
      processing = replaceAll(processing, "" + '\u000c', "\\f");
      processing = replaceAll(processing, "" + '\n', "\\n");
      processing = replaceAll(processing, "" + '\r', "\\r");
      processing = replaceAll(processing, "" + '\t', "\\t");
      processing = replaceAll(processing, "</script>", "\\u003c/script\\u003e");
      processing = replaceAll(processing, "]]>", "]]\\u003e");
      processing = replaceAll(processing, "--", "-\\u002d");

      String escaped = processing;

      String unescape = unescapeJava(escaped);
      if (!source.equals(unescape)) {
         System.out.println("Failed on: " + source);
         System.out.println("Slashed: " + escaped);
         System.out.println("Unslash: " + unescape);
      }
   }

   /**
    * Returns the part of the path before its last '/', or "/" if the path has none.
    * E.g. /folder/index.html -> /folder
    *
    * @param path the path
    *
    * @return the parent path.
    */
   private static String parentPath(String path) {
      int slashPos;
      if ((slashPos = path.lastIndexOf('/')) != -1) {
         return path.substring(0, slashPos);
      }
      return "/";
   }

   /**
    * Returns the extension of the last path segment including the '.', or "" if it has none.
    *
    * @param file
    * @return
    */
   private static String fileExtension(String file) {
      int extension = file.lastIndexOf('.'), slash = file.lastIndexOf('/');
      if (extension != -1 && extension > slash) {
         return file.substring(extension);
      }
      return "";
   }

   /**
    * Returns the file name without the extension of its last path segment.
    *
    * @param file
    * @return
    */
   private static String stripExtension(String file) {
      int extension = file.lastIndexOf('.'), slash = file.lastIndexOf('/');
      if (extension != -1 && extension > slash) {
         return file.substring(0, extension);
      }
      return file;
   }

   /**
    * Converts CRLF and CR newlines to LF newlines.
    *
    * @param text
    * @return
    */
   public static String normalizeNewlines(String text) {
      text = replaceAll(text, "\r\n", "\n");
      text = replaceAll(text, "\r", "\n");
      return text;
   }

   /**
    * Converts all newlines to CRLF newlines.
    *
    * @param text
    * @return
    */
   private static String toWindowsNewlines(String text) {
      text = normalizeNewlines(text);
      text = replaceAll(text, "\n", "\r\n");
      return text;
   }

   /**
    * Returns a string prefixed with 0 so the resulting string is of the specified length.
    * E.g. zeroPad(2, 5) yields "00002"
    *
    * @param value
    * @param digits
    */
   private static String zeroPad(int value, int digits) {
      StringBuffer number = new StringBuffer("" + value);
      while (number.length() < digits) {
         number.insert(0, "0");
      }
      return number.toString();
   }

   /**
    * Returns a two-digit number, prefixing with 0 if the value is less than 10.
    *
    * @param value
    */
   private static String twoDigits(int value) {
      return value < 10 ? "0" + value : "" + value;
   }

   /**
    * Splits a string according to the delimeters specified. Ignores duplicate
    * delimiters.
    *
    * @param value          The value to split.
    * @param whiteSpaceChars All chars treated as whitespace.
    */
   private static String[] splitTokens(String value, String whiteSpaceChars) {
      if (value != null) {
         StringTokenizer parser = new StringTokenizer(value, whiteSpaceChars);
         String[] tokens = new String[parser.countTokens()];
         for (int i = 0; i < tokens.length; i++) {
            tokens[i] = parser.nextToken();
         }
         return tokens;
      }
      return new String[0];
   }

   /**
    * Checks whether a string consists only of alpha-numeric characters and underscores.
    *
    * @param value
    */
   private static boolean isIdentifier(String value) {
      for (int i = 0, count = value.length(); i < count; i++) {
         char c = value.charAt(i);
         if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c != '_')) {
            return false;
         }
      }
      return true;
   }

   /**
    * Removes everything between '<' and '>'. An unclosed '<' drops the rest of the text.
    *
    * @param content
    * @return
    */
   private static String stripTags(String content) {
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
    * Case-sensitive replacement of a substring.
    *
    * @param findText    The text to find.
    * @param replaceText The text to replace it with.
    *
    * @return The new string.
    */
   public static String replaceAll(String content, String findText, String replaceText) {
      int i = content.indexOf(findText);
      if (i != -1) {
         int x = 0, s = findText.length();
         StringBuffer result = new StringBuffer();
         do {
            result.append(content.substring(x, i));
            result.append(replaceText);
            x = i + s;
         } while ((i = content.indexOf(findText, x)) != -1);
         result.append(content.substring(x)); // append remainder after last match
         return result.toString();
      }
      return content;
   }

   /**
    * Case-insensitive replacement of a substring.
    *
    * @param findText    The text to find.
    * @param replaceText The text to replace it with.
    *
    * @return The new string.
    */
   public static String replaceIgnoreCase(String content, String findText, String replaceText) {
      String contentLower = content.toLowerCase();
      findText = findText.toLowerCase();
      int i = contentLower.indexOf(findText);
      if (i != -1) {
         int x = 0, s = findText.length();
         StringBuffer result = new StringBuffer();
         do {
            result.append(content.substring(x, i));
            result.append(replaceText);
            x = i + s;
         } while ((i = contentLower.indexOf(findText, x)) != -1);
         result.append(content.substring(x)); // append remainder after last match
         return result.toString();
      }
      return content;
   }

   /**
    * Replaces all occurrences of one character with another.
    *
    * @param target The source string.
    * @param find   The character to search for.
    * @param with   The character to replace it with.
    *
    * @return the new string
    */
   private static String replaceChar(String target, char find, char with) {
      StringBuffer buffer = new StringBuffer(target);
      for (int i = 0, count = buffer.length(); i < count; i++) {
         if (buffer.charAt(i) == find) {
            buffer.setCharAt(i, with);
         }
      }
      return buffer.toString();
   }

   /**
    * Like replaceChar() but translates several characters at the same time.
    *
    * @param haystack The source string.
    * @param needle   The characters to search for (e.g. "abc").
    * @param straw    The characters to replace the needles with (e.g. "xyz").
    *
    * @return the new string
    */
   private static String translateChars(String haystack, String needle, String straw) {
      StringBuffer result = new StringBuffer(haystack);
      int haystackLength = result.length(),
         needleSize = needle.length();
      for (int i = 0; i < haystackLength; i++) {
         for (int x = 0; x < needleSize; x++) {
            if (result.charAt(i) == needle.charAt(x)) {
               result.setCharAt(i, straw.charAt(x));
               break;
            }
         }
      }
      return result.toString();
   }

   /**
    * Splits a string up into chunks according to the delimiters specified.
    *
    * @param content    The content to be parsed.
    * @param delimiters Delimiters that separate content. If null then white space will be used.
    *
    * @return the tokens
    */
   public static String[] splitOnDelimiters(String content, String delimiters) {
      StringTokenizer tokenizer;
      if (delimiters == null) {
         tokenizer = new StringTokenizer(content);
      } else {
         tokenizer = new StringTokenizer(content, delimiters);
      }
      int x = 0;
      String[] result = new String[tokenizer.countTokens()];
      while (tokenizer.hasMoreTokens()) {
         result[x++] = tokenizer.nextToken();
      }
      return result;
   }

   /**
    * Generates an md5 hex digest of content.
    *
    * @param content
    * @return
    */
   private static String md5(String content) {
      return digestHex(content, "MD5");
   }

   /**
    * Generates a sha1 hex digest of content.
    *
    * @param content
    * @return
    */
   public static String sha1(String content) {
      return digestHex(content, "SHA-1");
   }

   /**
    * Generates a sha256 hex digest of content.
    *
    * @param content
    * @return
    */
   private static String sha256(String content) {
      return digestHex(content, "SHA-256");
   }

   /**
    * Generates a sha512 hex digest of content.
    *
    * @param content
    *
    * @return
    */
   private static String sha512(String content) {
      return digestHex(content, "SHA-512");
   }

   /**
    * Returns the lowercase hex digest of content using the named algorithm.
    *
    * @param content
    * @param instance
    */
   private static String digestHex(String content, String instance) {
      try {
         MessageDigest digest = MessageDigest.getInstance(instance);
         byte[] digestBytes = digest.digest(content.getBytes());
         StringBuffer buffer = new StringBuffer();
         for (int i = 0; i < digestBytes.length; i++) {
            String hex = Integer.toHexString(digestBytes[i] & 0xff);
            if (hex.length() < 2) {
               buffer.append('0');
            }
            buffer.append(hex);
         }
         return buffer.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalArgumentException(e.toString());
      }
   }

   /**
    * Escapes all quotes, newlines, and breaking html characters of the specified string so
    * it is safe to place in a JavaScript string enclosed in single or double
    * quotes.<br><br> For example:<br> <code>
    * String expression = "callfunction('" + StringUtils.escapeJs(myinput) + "');"; </code><br>
    * This method
    * escapes:
    * <ul>
    * <li>'"' to '\"' and '\'' to '\''</li>
    * <li>'\n' to '\n` and '\r' to '\r'</li> <li>'\t' to '\t' and '\\' to '\\'</li>
    * <li>'</script>' to '\u003c/script\u003e' and ']]>' to ']]\u003e'</li>
    * <li>'--' to '-\u002d'</li>
    * </ul>
    *
    * @param value
    *
    * @return
    */
   private static String escapeJs(String value) {
      String escaped = value;
      escaped = replaceAll(escaped, "\\", "\\\\");
      escaped = replaceAll(escaped, "\"", "\\\"");
      escaped = replaceAll(escaped, "'", "\\'");
      escaped = replaceAll(escaped, "" + '\0', "\\000");
      escaped = replaceAll(escaped, "" + '\u0008', "\\b");
      escaped = replaceAll(escaped, "" + '\u000c', "\\f");
      escaped = replaceAll(escaped, "" + '\n', "\\n");
      escaped = replaceAll(escaped, "" + '\r', "\\r");
      escaped = replaceAll(escaped, "" + '\t', "\\t");
      escaped = replaceAll(escaped, "</script>", "\\u003c/script\\u003e");
      escaped = replaceAll(escaped, "]]>", "]]\\u003e");
      escaped = replaceAll(escaped, "--", "-\\u002d");
      return escaped;
   }

   /**
    * Undoes javacode escaped strings. Translates unicode formats "\u0000" octal formats "\000"
    * and escaped single characters e.g. "\t"
    *
    * @param escaped The escaped string
    *
    * @return The string with escape codes removed
    */
   private static String unescapeJava(String escaped) {
      StringBuffer buffer = new StringBuffer(escaped.length());
      int lastEscape = 0;
      for (int index = escaped.indexOf('\\'); index != -1; index = escaped.indexOf('\\', lastEscape)) {
         buffer.append(escaped.substring(lastEscape, index));
         if (index + 1 < escaped.length()) {
            char after = escaped.charAt(index + 1);
            lastEscape = index + 1;
            switch (after) {
               case '\'':
               case '\"':
               case '\\':
                  buffer.append(after);
                  ++lastEscape;
                  break;
               case 'b':
                  buffer.append('\b');
                  ++lastEscape;
                  break;
               case 'f':
                  buffer.append('\f');
                  ++lastEscape;
                  break;
               case 'n':
                  buffer.append('\n');
                  ++lastEscape;
                  break;
               case 'r':
                  buffer.append('\r');
                  ++lastEscape;
                  break;
               case 't':
                  buffer.append('\t');
                  ++lastEscape;
                  break;
               case 'u':
                  // unicode
                  if (index + 5 < escaped.length()) {
                     try {
                        char c = (char) Integer.parseInt(escaped.substring(index + 2, index + 6), 16);
                        buffer.append(c);
                        lastEscape += 5;
                     } catch (NumberFormatException ex) {
                        buffer.append('\\');
                        // lastEscape already points past the slash
                     }
                  } else {
                     // incomplete escape at the end, keep the rest as it is
                     buffer.append(escaped.substring(index));
                     lastEscape = escaped.length();
                  }
                  break;
               case 'x':
                  // ascii: "\x3e" equals ">"
                  if (index + 3 < escaped.length()) {
                     try {
                        char c = (char) Integer.parseInt(escaped.substring(index + 2, index + 4), 16);
                        buffer.append(c);
                        lastEscape += 3;
                     } catch (NumberFormatException ex) {
                        buffer.append('\\');
                        // lastEscape already points past the slash
                     }
                  } else {
                     // incomplete escape at the end, keep the rest as it is
                     buffer.append(escaped.substring(index));
                     lastEscape = escaped.length();
                  }
                  break;
               default:
                  // octal
                  if (index + 3 < escaped.length() && after >= '0' && after <= '9') {
                     try {
                        char c = (char) Integer.parseInt(escaped.substring(index + 1, index + 4), 8);
                        buffer.append(c);
                        lastEscape += 3;
                     } catch (NumberFormatException ex) {
                        buffer.append('\\');
                        // lastEscape already points past the slash
                     }
                  } else {
                     // unknown or incomplete escape, keep the rest as it is
                     buffer.append(escaped.substring(index));
                     lastEscape = escaped.length();
                  }
                  break;
            }
         } else {
            // a single slash at the end, lets just convert it to an actual slash
            buffer.append('\\');
            lastEscape = index + 1;
         }
      }
      //append remainings
      buffer.append(escaped.substring(lastEscape));
      return buffer.toString();
   }


   /**
    * Shifts a string's alphabetic characters forward by 13. Non alphabetic characters are
    * not changed. Using this method a second time on the result will produce the original
    * string. Shift is case sensitive, 'a' yields 'n', 'B' yields 'O' etc.<br> Strings
    * with shifted character can be re-shifted using rot13().
    *
    * @param source The source String to shift.
    *
    * @return What the given String looks like when shifted 13 letters.
    *
    * @see #rot13(String) to shift back.
    */
   private static String rot13(String source) {
      StringBuffer result = new StringBuffer();
      char ch;
      for (int i = 0, count = source.length(); i < count; i++) {
         if ((ch = source.charAt(i)) >= 'A' && ch <= 'Z') {
            if ((ch += 13) > 'Z') {
               ch -= 26;
            }
         }
         if (ch >= 'a' && ch <= 'z') {
            if ((ch += 13) > 'z') {
               ch -= 26;
            }
         }
         result.append(ch);
      }
      return result.toString();
   }

   /**
    * Trims off leading whitespace.
    *
    * @param source The string to be trimmed.
    */
   private static String trimLeading(String source) {
      int sourceLength = source.length();
      int start = 0;
      // skip leading whitespace
      while (start < sourceLength && source.charAt(start) <= 0x20) {
         start++;
      }
      if (start > 0 || sourceLength < source.length()) {
         return source.substring(start, sourceLength);
      }
      return source;
   }

   /**
    * Trims off trailing whitespace.
    *
    * @param source The string to be trimmed.
    */
   private static String trimTrailing(String source) {
      int end = source.length();
      while (end > 0 && source.charAt(end - 1) <= 0x20) {
         end--;
      }
      if (end < source.length()) {
         return source.substring(0, end);
      }
      return source;
   }

   /**
    * Builds a string of the given length from randomly picked allowed characters.
    *
    * @param targetSize
    * @param allowedChars
    *
    * @return
    */
   private static String randomString(int targetSize, String allowedChars) {
      StringBuffer result = new StringBuffer();
      int r = 0;
      while (result.length() < targetSize) {
         r = (int) (Math.random() * allowedChars.length());
         result.append(allowedChars.charAt(r));
      }
      return result.toString();
   }
}
