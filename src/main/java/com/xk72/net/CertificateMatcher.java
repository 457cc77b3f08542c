package com.xk72.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Matches Locations against lists of LocationMatch patterns. A null part of a pattern matches
 * anything; host, path and query patterns use * (any run of characters) and ? (one character).
 * A null part of the location being tested is not known, so it does not stop a match.
 */
public final class CertificateMatcher {
   /**
    * Never instantiated; every method is static.
    */
   private CertificateMatcher() {
   }

   /**
    * Whether any enabled entry matches the location.
    */
   public static boolean matches(Location location, Collection matches) {
      return findMatch(location, matches) != null;
   }

   /**
    * The first enabled entry that matches, or null.
    */
   public static LocationMatch findMatch(Location location, Collection matches) {
      return findMatch(location, matches, true);
   }

   /**
    * The first entry that matches, or null; disabled entries count only when enabledOnly is false.
    */
   public static LocationMatch findMatch(Location location, Collection matches, boolean enabledOnly) {
      if (matches == null) {
         return null;
      }
      for (Iterator i = matches.iterator(); i.hasNext();) {
         LocationMatch match = (LocationMatch) i.next();
         // Entries are tried in collection order, so when several patterns match, the earliest one
         // wins.
         if ((!enabledOnly || match.isEnabled()) && matches(match.getLocation(), location)) {
            return match;
         }
      }
      return null;
   }

   /**
    * All enabled entries that match, in list order.
    */
   public static Collection findMatches(Location location, Collection matches) {
      List result = new ArrayList();
      if (matches != null) {
         for (Iterator i = matches.iterator(); i.hasNext();) {
            LocationMatch match = (LocationMatch) i.next();
            if (match.isEnabled() && matches(match.getLocation(), location)) {
               result.add(match);
            }
         }
      }
      return result;
   }

   /**
    * Whether the location falls under the pattern.
    */
   public static boolean matches(Location pattern, Location location) {
      // A null pattern matches nothing. This differs from a null part inside a pattern, which
      // matches everything.
      if (pattern == null || location == null) {
         return false;
      }
      return matchesPart(pattern.getProtocol(), location.getProtocol(), true)
            && matchesPart(pattern.getHost(), location.getHost(), true)
            && matchesPart(pattern.getPort(), location.getPort(), false)
            && matchesPart(pattern.getPath(), location.getPath(), false)
            && matchesPart(pattern.getQuery(), location.getQuery(), false);
   }

   private static boolean matchesPart(String pattern, String value, boolean ignoreCase) {
      // An empty pattern and "*" both match anything. A null value always matches, so a location
      // with no port passes any port pattern.
      if (pattern == null || pattern.length() == 0 || pattern.equals("*") || value == null) {
         return true;
      }
      // Protocol and host compare case-insensitively. Port, path and query must match case
      // exactly.
      if (ignoreCase) {
         return wildcardMatch(pattern.toLowerCase(), 0, value.toLowerCase(), 0);
      }
      return wildcardMatch(pattern, 0, value, 0);
   }

   private static boolean wildcardMatch(String pattern, int p, String value, int v) {
      while (p < pattern.length()) {
         char c = pattern.charAt(p);
         if (c == '*') {
            // The star tries every split, including i == value.length(), so a trailing star also
            // matches nothing. For example, "a*c" matches "ac" and "abbc".
            for (int i = v; i <= value.length(); i++) {
               if (wildcardMatch(pattern, p + 1, value, i)) {
                  return true;
               }
            }
            return false;
         }
         if (v >= value.length() || (c != '?' && c != value.charAt(v))) {
            return false;
         }
         p++;
         v++;
      }
      // The whole value must be used up, so the pattern "ab" does not match "abc".
      return v == value.length();
   }

   /**
    * Whether the pattern's path ends with *, so it covers everything below it.
    */
   public static boolean isPathPrefixMatch(Location pattern) {
      String path = pattern.getPath();
      // A pattern with no path counts as a prefix pattern.
      return path == null || path.endsWith("*");
   }

   /**
    * The part of path after the part the pattern's path covers, or null when nothing is left or the
    * pattern is not a prefix pattern. A pattern without a path covers "/".
    */
   public static String getRemainingPath(Location pattern, boolean prefixMatch, String path) {
      if (!prefixMatch || path == null) {
         return null;
      }
      String prefix = pathPrefix(pattern);
      if (!path.startsWith(prefix) || path.length() == prefix.length()) {
         return null;
      }
      return path.substring(prefix.length());
   }

   /**
    * The part of path that the pattern's path covers.
    */
   public static String getMatchedPath(Location pattern, String path) {
      if (path == null) {
         return null;
      }
      String prefix = pathPrefix(pattern);
      if (isPathPrefixMatch(pattern) && path.startsWith(prefix)) {
         return path.substring(0, prefix.length());
      }
      return path;
   }

   private static String pathPrefix(Location pattern) {
      String prefix = pattern.getPath();
      if (prefix == null) {
         return "/";
      }
      int star = prefix.indexOf('*');
      return star != -1 ? prefix.substring(0, star) : prefix;
   }
}
