/*
 * Maps a type to a parse by checking it against each supported class in turn; String and Object
 * return the text unchanged. Every bad value for a known type ends as a ConversionException with a
 * ParseException cause, while an unlisted type gets one with no cause. A null value for any type
 * but String or Object throws NullPointerException.
 */
package com.xk72.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Converts text typed by the user to a value of a given type. A badly formed value gives a
 * ConversionException whose root cause is a ParseException.
 */
public final class TypeConverter {
   private TypeConverter() {
   }

   public static Object convert(String value, Class type) throws ConversionException {
      if (type == String.class || type == Object.class) {
         return value;
      }
      try {
         if (type == Integer.class || type == Integer.TYPE) {
            // Number text is trimmed, so " 42 " gives 42; out-of-range text such as "300" for Byte
            // also throws NumberFormatException.
            return Integer.valueOf(value.trim());
         } else if (type == Long.class || type == Long.TYPE) {
            return Long.valueOf(value.trim());
         } else if (type == Short.class || type == Short.TYPE) {
            return Short.valueOf(value.trim());
         } else if (type == Byte.class || type == Byte.TYPE) {
            return Byte.valueOf(value.trim());
         } else if (type == Double.class || type == Double.TYPE) {
            return Double.valueOf(value.trim());
         } else if (type == Float.class || type == Float.TYPE) {
            return Float.valueOf(value.trim());
         } else if (type == Boolean.class || type == Boolean.TYPE) {
            String str = value.trim();
            // Only true or false, in any case, are accepted; yes or 1 fail.
            if (str.equalsIgnoreCase("true")) {
               return Boolean.TRUE;
            } else if (str.equalsIgnoreCase("false")) {
               return Boolean.FALSE;
            }
            throw new ConversionException("Not a boolean: " + value, new ParseException("Not true or false: " + value, 0));
         } else if (type == Character.class || type == Character.TYPE) {
            // Not trimmed, so " a" is rejected as two characters.
            if (value.length() != 1) {
               throw new ConversionException("Not a single character: " + value, new ParseException("Not a single character: " + value, 0));
            }
            return Character.valueOf(value.charAt(0));
         } else if (Date.class.isAssignableFrom(type)) {
            return parseDate(value.trim());
         }
      } catch (NumberFormatException e) {
         throw new ConversionException("Not a number: " + value, new ParseException("Not a number: " + value, 0));
      }
      throw new ConversionException("Cannot convert to " + type.getName());
   }

   private static Date parseDate(String value) throws ConversionException {
      // The date-time style is tried before the date-only one, both in the default locale; the
      // first that parses wins.
      DateFormat[] formats = { DateFormat.getDateTimeInstance(), DateFormat.getDateInstance() };
      ParseException last = null;
      for (int i = 0; i < formats.length; i++) {
         try {
            return formats[i].parse(value);
         } catch (ParseException e) {
            last = e;
         }
      }
      // last holds the date-only format's error, since both formats were tried.
      throw new ConversionException("Not a date: " + value, last);
   }
}
