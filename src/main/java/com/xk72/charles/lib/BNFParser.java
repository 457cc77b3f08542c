/*
 * A forward-only cursor over a single input string that reads tokens, quoted strings and literals
 * one after another. Every read method shares `position`, and each skips leading whitespace before
 * it consumes characters. readValue looks ahead to choose between a quoted string and a plain
 * token. Callers use the parser by calling the read, skip and expect methods in the order their
 * grammar needs.
 */
package com.xk72.charles.lib;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BNFParser {

   /**
    * Characters that end a token. Space and tab are in the set, so a token also stops at
    * whitespace.
    */
   private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";

   private String input;
   /**
    * Index of the next unread character. It only moves forward, except that startsWithQuote puts
    * it back after looking ahead.
    */
   private int    position = 0;

   public BNFParser(String string) {
      input = string;
   }

   private boolean atEnd() {
      if (position >= input.length())
         return true;
      else
         return false;
   }

   /**
    * Returns -1 at the end of input, so callers can compare the result with a char without a
    * bounds check.
    */
   private int peek() {
      if (position < input.length())
         return input.charAt(position);
      else
         return -1;
   }

   private boolean accept(char c) {
      int ch;
      if ((ch = peek()) == c) {
         position++;
         return true;
      } else
         return false;
   }

   /**
    * Consumes at most one line break (CR, LF or CRLF), then any run of spaces and tabs. It returns
    * true only if a space or tab was consumed. For example, "\r\n  x" consumes 4 characters and
    * returns true, while "\nx" consumes the LF and returns false.
    */
   private boolean skipWhitespace() {
      if (accept('\r'))
         accept('\n');
      else
         accept('\n');

      if (accept(' ') || accept('\t')) {
         while (accept(' ') || accept('\t'))
            ;
         return true;
      } else
         return false;
   }

   /**
    * Throws BNFParseEOSException whenever no token characters follow. This happens at the end of
    * input and also when the next character is a separator such as ','.
    */
   public final String readToken() throws BNFParseEOSException {
      skipWhitespace();

      StringBuffer sb = new StringBuffer();
      int ch = peek();
      while (ch != -1 && !isSeparator(ch)) {
         position++;
         sb.append((char) ch);
         ch = peek();
      }

      if (sb.length() > 0)
         return sb.toString();
      else
         throw new BNFParseEOSException();
   }

   public final boolean skipComma() {
      skipWhitespace();
      return accept(',');
   }

   public final String readValue() throws BNFParseException {
      return startsWithQuote() ? readQuotedString() : readToken();
   }

   /**
    * Skips whitespace only to find the quote, then restores the position so the chosen reader
    * starts from the same place.
    */
   private boolean startsWithQuote() {
      int start = position;
      skipWhitespace();
      boolean found = accept('"');
      position = start;
      return found;
   }

   /**
    * Turns a backslash-quote pair into a plain quote and keeps any other backslash as it is. After
    * the closing quote, non-separator characters are appended too. For example, "a\"b"c; yields
    * a"bc and stops before ';'.
    */
   private String readQuotedString() throws BNFParseException {
      skipWhitespace();

      StringBuffer sb = new StringBuffer();

      if (accept('"')) {
         int ch = peek();
         while (ch != -1 && ch != '"') {
            position++;
            if (ch == '\\' && peek() == '"') {
               ch = '"';
               position++;
            }
            sb.append((char) ch);
            ch = peek();
         }

         // The loop ended at end of input, not at a closing quote.
         if (ch != '"')
            throw new BNFParseEOSException("quoted-string missing end-quote");

         position++;

         ch = peek();
         while (ch != -1 && !isSeparator(ch)) {
            position++;
            sb.append((char) ch);
            ch = peek();
         }
      } else if (atEnd())
         throw new BNFParseEOSException();
      else
         throw new BNFParseException("Quoted string doesn't start with quote");

      return sb.toString();
   }

   /**
    * Case-insensitive, because the one-argument matchLiteral passes false.
    */
   public final void expectLiteral(String literal) throws BNFParseException {
      if (!matchLiteral(literal))
         throw new BNFParseException("Literal expected but not found: " + literal);
   }

   private void expectLiteral(String literal, boolean caseSensitive) throws BNFParseException {
      if (!matchLiteral(literal))
         throw new BNFParseException("Literal expected but not found: " + literal);
   }

   private boolean matchLiteral(String literal) {
      return matchLiteral(literal, false);
   }

   /**
    * Whitespace is consumed even when the literal does not match. On a match the position advances
    * by the literal's length, so "GET /" with literal "get" leaves the cursor at " /".
    */
   private boolean matchLiteral(String literal, boolean caseSensitive) {
      skipWhitespace();

      boolean match;
      if (!caseSensitive) {
         match = input.substring(position).toLowerCase().startsWith(literal.toLowerCase());
      } else {
         match = input.substring(position).startsWith(literal);
      }

      if (match) {
         position += literal.length();
         return true;
      } else
         return false;
   }

   private static boolean isSeparator(int c) {
      return SEPARATORS.indexOf(c) != -1;
   }

   public BNFParser() {
   }

   /**
    * Returns the shared immutable empty list from Collections.
    */
   public static List emptyList() {
      return Collections.EMPTY_LIST;
   }

   private static Map emptyMap() {
      return Collections.EMPTY_MAP;
   }
}
