/*
 * Parses and formats the values of authorization headers. parseAuthorization and parseChallenge
 * split off the scheme, then either decode Basic credentials or hand the rest to parseRest, which
 * keeps the raw text and also tries to read a name=value list. A partly read list is not an error
 * to the caller: the exception is stored on the result next to the parameters read so far. The
 * format methods turn these objects back into header text, so a parsed value can be edited and
 * written out again.
 */
package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import com.xk72.util.StringUtils;

/**
 * Reads and writes the values of the Authorization and WWW-Authenticate style headers:
 * a scheme, then either Basic credentials, a single token (e.g. NTLM) or comma-separated
 * name=value parameters (e.g. Digest).
 */
public final class AuthorizationUtils {
   private AuthorizationUtils() {
   }

   /** parameters whose values are written without quotes, as RFC 2617 has them */
   private static final String[] UNQUOTED_PARAMETERS = { "algorithm", "nc", "qop", "stale" };

   /**
    * Example: "Digest realm=\"x\", nonce=\"y\"" gives scheme "Digest" and rest "realm=\"x\",
    * nonce=\"y\"", which parseRest reads into two parameters.
    */
   public static Challenge parseChallenge(String value) throws ParseException {
      BNFParser parser = new BNFParser(value);
      String scheme = parser.readToken();
      GenericChallenge challenge = new GenericChallenge(scheme);
      // The rest is cut from the trimmed text by the scheme's length, so the scheme must be the
      // first characters of the value.
      parseRest(challenge, value.trim().substring(scheme.length()).trim());
      return challenge;
   }

   public static Authorization parseAuthorization(String value) throws ParseException {
      BNFParser parser = new BNFParser(value);
      String scheme = parser.readToken();
      String rest = value.trim().substring(scheme.length()).trim();
      // The scheme check ignores case, so "basic" is decoded as Basic too, and its spelling is
      // kept for format.
      if (scheme.equalsIgnoreCase("Basic")) {
         String credentials;
         try {
            // ISO-8859-1 maps each byte to one char, so any decoded bytes become a string, and
            // format encodes back with the same charset.
            credentials = new String(Base64.getDecoder().decode(rest), "ISO-8859-1");
         } catch (IllegalArgumentException e) {
            // The error offset is the scheme length, where the credentials start.
            throw new ParseException("Invalid Basic credentials: " + e.getMessage(), scheme.length());
         } catch (UnsupportedEncodingException e) {
            // Every Java platform supports ISO-8859-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
         }
         // The split is at the first colon, so "user:pa:ss" gives user id "user" and password
         // "pa:ss"; a user id cannot hold a colon.
         int colon = credentials.indexOf(':');
         if (colon == -1) {
            return new BasicAuthorization(scheme, credentials, null);
         }
         return new BasicAuthorization(scheme, credentials.substring(0, colon), credentials.substring(colon + 1));
      }
      GenericAuthorization authorization = new GenericAuthorization(scheme);
      parseRest(authorization, rest);
      return authorization;
   }

   /**
    * A single token is kept as the value; otherwise the parameters are read, and a failure part way
    * is kept with the parameters read until then.
    */
   private static void parseRest(GenericCredentials credentials, String rest) {
      credentials.setValue(rest);
      // An empty rest or a single token such as an NTLM blob ("abc==", or "a=" with nothing after
      // the equals) is kept only as the value, and parameters stay null.
      if (rest.length() == 0 || rest.matches("[A-Za-z0-9\\-._~+/]+=*")) {
         return;
      }
      List parameters = new ArrayList();
      BNFParser parser = new BNFParser(rest);
      try {
         // Each pass reads name, "=" and a value, and the loop goes on only while skipComma
         // reports a comma.
         do {
            String name;
            try {
               name = parser.readToken();
            } catch (BNFParseEOSException e) {
               // the end of the parameters
               break;
            }
            parser.expectLiteral("=");
            parameters.add(new NameValue(name, parser.readValue()));
         } while (parser.skipComma());
         // A token left after the last parameter means two parameters had no comma between them,
         // as in "a=1 b=2"; a=1 is kept and the exception is stored.
         if (hasToken(parser)) {
            throw new BNFParseException("Expected a comma after the parameter");
         }
      } catch (BNFParseException e) {
         // Any BNFParseException, including end-of-text inside a parameter, is stored rather than
         // thrown, and the parameters read before it are still set below.
         credentials.setParseException(e);
      }
      // An empty list becomes null, so formatGeneric writes the raw value instead of an empty
      // parameter list.
      credentials.setParameters(parameters.isEmpty() ? null : parameters);
   }

   /**
    * Consumes a token to test for one; it is used only as a last check, after which the parser is
    * no longer used.
    */
   private static boolean hasToken(BNFParser parser) {
      try {
         parser.readToken();
         return true;
      } catch (BNFParseEOSException e) {
         return false;
      }
   }

   /**
    * Any Authorization that is not a BasicAuthorization must be a GenericCredentials, or the cast
    * fails.
    */
   public static String format(Authorization authorization) {
      if (authorization instanceof BasicAuthorization) {
         BasicAuthorization basic = (BasicAuthorization) authorization;
         // A null password leaves out the colon, so credentials parsed without one format back the
         // same way.
         String credentials = basic.getUserId() + (basic.getPassword() != null ? ":" + basic.getPassword() : "");
         try {
            return basic.getScheme() + " " + Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1"));
         } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
         }
      }
      return formatGeneric((GenericCredentials) authorization);
   }

   public static String format(Challenge challenge) {
      return formatGeneric((GenericCredentials) challenge);
   }

   private static String formatGeneric(GenericCredentials credentials) {
      if (credentials.getParameters() == null) {
         // Without parameters, the result is the scheme and the value, or the scheme alone when
         // the value is null or empty.
         return credentials.getValue() != null && credentials.getValue().length() > 0 ? credentials.getScheme() + " " + credentials.getValue() : credentials.getScheme();
      }
      StringBuffer buf = new StringBuffer(credentials.getScheme());
      buf.append(' ');
      for (Iterator i = credentials.getParameters().iterator(); i.hasNext();) {
         NameValue nv = (NameValue) i.next();
         buf.append(nv.getName()).append('=');
         String value = nv.getValue() != null ? nv.getValue() : "";
         // A value is written bare only for the listed names and only with no separators or
         // spaces: qop=auth stays bare, while a qop value of "auth,auth-int" has a comma and is
         // quoted.
         if (isUnquoted(nv.getName()) && value.matches("[^()<>@,;:\\\\\"/\\[\\]?={} \t]+")) {
            buf.append(value);
         } else {
            // Double quotes inside the value are escaped, so a"b is written as "a\"b".
            buf.append('"').append(StringUtils.replaceAll(value, "\"", "\\\"")).append('"');
         }
         if (i.hasNext()) {
            buf.append(", ");
         }
      }
      return buf.toString();
   }

   private static boolean isUnquoted(String name) {
      for (int i = 0; i < UNQUOTED_PARAMETERS.length; i++) {
         if (UNQUOTED_PARAMETERS[i].equalsIgnoreCase(name)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Authorization and Challenge both expose only the scheme; format picks its output by the
    * runtime class.
    */
   public interface Authorization {
      String getScheme();
   }

   public interface Challenge {
      String getScheme();
   }

   public static class BasicAuthorization implements Authorization {
      private String scheme;
      private String userId;
      private String password;

      public BasicAuthorization(String scheme, String userId, String password) {
         this.scheme = scheme;
         this.userId = userId;
         this.password = password;
      }

      public String getScheme() {
         return scheme;
      }

      public String getUserId() {
         return userId;
      }

      public void setUserId(String userId) {
         this.userId = userId;
      }

      /**
       * Null when the credentials have no ':'.
       */
      public String getPassword() {
         return password;
      }

      public void setPassword(String password) {
         this.password = password;
      }
   }

   /**
    * A scheme with either a single value or a list of parameters.
    */
   public static class GenericCredentials {
      private String scheme;
      private String value;
      private List parameters;
      private ParseException parseException;

      /**
       * Package-private, so outside code gets these objects from the parse methods or through the
       * two public subclasses.
       */
      GenericCredentials(String scheme) {
         this.scheme = scheme;
      }

      public String getScheme() {
         return scheme;
      }

      /**
       * The text after the scheme.
       */
      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }

      /**
       * NameValue entries, or null when the value is not a parameter list.
       */
      public List getParameters() {
         return parameters;
      }

      void setParameters(List parameters) {
         this.parameters = parameters;
      }

      /**
       * Set when the parameters could be read only in part.
       */
      public ParseException getParseException() {
         return parseException;
      }

      void setParseException(ParseException parseException) {
         this.parseException = parseException;
      }
   }

   public static class GenericAuthorization extends GenericCredentials implements Authorization {
      public GenericAuthorization(String scheme) {
         super(scheme);
      }
   }

   public static class GenericChallenge extends GenericCredentials implements Challenge {
      public GenericChallenge(String scheme) {
         super(scheme);
      }
   }

   /**
    * One parameter of a Digest-style list; a null value is written as "".
    */
   public static class NameValue {
      private String name;
      private String value;

      public NameValue() {
      }

      public NameValue(String name, String value) {
         this.name = name;
         this.value = value;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }
   }
}
