package com.xk72.charles.lib;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static helpers that URL-encode and URL-decode strings, with a UTF-8 default and fallbacks when a
 * charset is missing or null.
 */
public final class UrlCodec
{
   /**
    * URL encode the specified String.
    *
    * @param s the String to URL encode.
    * @return the encoded String.
    */
   public static String encode(String s)
   {
      try
      {
         // UTF-8 is a required charset on every Java platform, so the exception branch below
         // should not be reached in practice.
         return URLEncoder.encode(s, "UTF-8");
      }
      catch (java.io.UnsupportedEncodingException uee)
      {
         throw new RuntimeException(uee.getMessage());
      }
      catch (NoSuchMethodError nsme)
      {
         // Falls back to the single-argument encode, which uses the platform default charset
         // rather than UTF-8.
         return URLEncoder.encode(s);
      }
   }

   /**
    * URL encode the specified String.
    *
    * @param s the String to URL encode.
    * @return the encoded String.
    */
   public static String encode(String s, String encoding)
   {
      if (encoding != null)
      {
         try
         {
            return URLEncoder.encode(s, encoding);
         }
         catch (java.io.UnsupportedEncodingException uee)
         {
            // An unknown charset name falls back to TransactionFilter.encode(s) instead of
            // throwing, so callers never see UnsupportedEncodingException.
            return encode(s);
         }
         catch (NoSuchMethodError nsme)
         {
            return URLEncoder.encode(s);
         }
      }
      else
      {
         // A null encoding takes the same path as an unknown one.
         return encode(s);
      }
   }

   /**
    * URL decode the specified String.
    *
    * @param s the String to URL decode.
    * @return the decoded String.
    */
   public static String decode(String s)
   {
      try
      {
         // Decoding goes through decodeUnicode, so %uXXXX escapes are accepted as well as ordinary
         // %XX sequences.
         return decodeUnicode(s, "UTF-8");
      }
      catch (java.io.UnsupportedEncodingException uee)
      {
         throw new RuntimeException(uee.getMessage());
      }
      catch (NoSuchMethodError nsme)
      {
         return URLDecoder.decode(s);
      }
   }

   /**
    * URL decode the specified String.
    *
    * @param s the String to URL decode.
    * @return the decoded String.
    */
   public static String decode(String s, String encoding)
   {
      if (encoding != null)
      {
         try
         {
            return decodeUnicode(s, encoding);
         }
         catch (java.io.UnsupportedEncodingException uee)
         {
            // An unknown charset name degrades to TransactionFilter.decode(s) rather than failing.
            return decode(s);
         }
         catch (NoSuchMethodError nsme)
         {
            return URLDecoder.decode(s);
         }
      }
      else
      {
         return decode(s);
      }
   }

   /**
    * Decodes the given URL string, which may contain %uXXXX unicode escapes
    * along with the normally URL-encoded sequences. Each unicode escape is
    * converted to the percent-escaped bytes of the given encoding before the
    * whole string is URL decoded.
    *
    * @param s the URL-encoded (unicode-escaped) string to decode.
    * @param encoding the encoding to use.
    *
    * @return the decoded string.
    */
   public static String decodeUnicode(String s, String encoding) throws java.io.UnsupportedEncodingException
   {
      // Without any "%u" the string is passed straight to URLDecoder.
      int i = s.indexOf("%u");
      if (i != -1)
      {
         int last = 0;
         int slen = s.length();

         StringBuffer out = new StringBuffer(s.length());
         char[] ucharr = new char[1];

         while (i != -1)
         {
            // Copies the plain text between the previous escape and this one unchanged.
            out.append(s.substring(last, i));

            // An escape needs six characters, "%u" plus four hex digits, so "%u12" at the end of
            // the input is rejected.
            if ((i + 6) > slen)
            {
               throw new IllegalArgumentException("Truncated unicode escape: " + s.substring(i));
            }

            try
            {
               // Four hex digits give a single UTF-16 code unit, so a surrogate escape is encoded
               // on its own and is not combined with its partner.
               ucharr[0] = (char)Integer.parseInt(s.substring(i + 2, i + 6), 16);

               String bucket = new String(ucharr);
               // The character becomes its bytes in the target encoding, so that URLDecoder can
               // later rebuild it with the same charset. For example, %u00E9 in UTF-8 gives two
               // bytes and becomes %C3%A9.
               byte[] bytes = bucket.getBytes(encoding);

               for (int j = 0; j < bytes.length; j++)
               {
                  out.append('%');

                  char digit1 = Character.forDigit((bytes[j] >> 4) & 0x0f, 16);
                  // Character.forDigit returns lowercase letters, so they are shifted to uppercase
                  // to give %C3 rather than %c3.
                  if (digit1 >= 'a' && digit1 <= 'z')
                  {
                     digit1 -= 0x20;
                  }
                  out.append(digit1);

                  char digit2 = Character.forDigit(bytes[j] & 0x0f, 16);
                  if (digit2 >= 'a' && digit2 <= 'z')
                  {
                     digit2 -= 0x20;
                  }
                  out.append(digit2);
               }
            }
            catch (NumberFormatException nfe)
            {
               throw new IllegalArgumentException("Invalid unicode escape: " + s.substring(i + 2, i + 6));
            }

            // Moves the copy point past all six escape characters, so the hex digits are not
            // copied again.
            last = i + 6;
            i = s.indexOf("%u", i + 1);
         }

         // Appends the text after the last escape.
         out.append(s.substring(last));

         // Any remaining %XX sequences and '+' signs are decoded here, together with the bytes
         // produced above.
         return URLDecoder.decode(out.toString(), encoding);
      }
      else
      {
         return URLDecoder.decode(s, encoding);
      }
   }
}
