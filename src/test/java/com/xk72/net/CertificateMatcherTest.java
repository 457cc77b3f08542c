/*
 * Tests Location parsing and CertificateMatcher against lists of DefaultLocationMatch patterns,
 * built by a helper that wraps each pattern string. The tests cover host wildcards, ports and
 * paths, the handling of disabled entries, and the path helpers for prefix patterns. Each test
 * builds its own list.
 */
package com.xk72.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.lib.DefaultLocationMatch;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CertificateMatcherTest {
   private static List patterns(String[] patterns) {
      DefaultLocationMatch[] matches = new DefaultLocationMatch[patterns.length];
      for (int i = 0; i < patterns.length; i++) {
         matches[i] = new DefaultLocationMatch(patterns[i]);
      }
      return Arrays.asList(matches);
   }

   @Test
   public void patternTextIsParsedIntoParts() {
      // One pattern string splits into protocol, host, port, path and query, and toString gives
      // the same text back; the port stays a string.
      Location l = new Location("https://*.example.com:8443/api/*?q=1");
      assertEquals("https", l.getProtocol());
      assertEquals("*.example.com", l.getHost());
      assertEquals("8443", l.getPort());
      assertEquals("/api/*", l.getPath());
      assertEquals("q=1", l.getQuery());
      assertEquals("https://*.example.com:8443/api/*?q=1", l.toString());
      assertEquals("*.example.com:8443", l.getHostAndPort());
      // Text that starts with / is all path, so there is no host.
      assertNull(new Location("/only/path").getHost());
   }

   @Test
   public void hostWildcardsPortsAndPaths() {
      List list = patterns(new String[] { "*.example.com", "api.test:8080", "www.site.org/app/*", "h*t.net" });
      assertTrue(CertificateMatcher.matches(new Location("http", "www.EXAMPLE.com", 80, "/x", null), list));
      // The leading *. needs at least one more label, so the bare domain does not match.
      assertFalse("no match without the subdomain", CertificateMatcher.matches(new Location("http", "example.com", 80), list));
      assertTrue(CertificateMatcher.matches(new Location("https", "api.test", 8080), list));
      // A pattern that names a port matches only that port.
      assertFalse("wrong port", CertificateMatcher.matches(new Location("https", "api.test", 443), list));
      assertTrue(CertificateMatcher.matches(new Location("http", "www.site.org", 80, "/app/page", null), list));
      assertFalse("path outside", CertificateMatcher.matches(new Location("http", "www.site.org", 80, "/other", null), list));
      // A * inside a host stands for the letters between h and t, so host.net matches while
      // hosts.net, which has s before .net, does not.
      assertTrue(CertificateMatcher.matches(new Location("http", "host.net", 80), list));
      assertFalse(CertificateMatcher.matches(new Location("http", "hosts.net", 80), list));
   }

   @Test
   public void disabledEntriesAreSkippedUnlessAsked() {
      List list = patterns(new String[] { "www.example.com", "*.example.com" });
      ((LocationMatch) list.get(0)).setEnabled(false);
      Location l = new Location("http", "www.example.com", 80);
      // By default the disabled first entry is skipped and the wildcard entry is returned.
      assertSame(list.get(1), CertificateMatcher.findMatch(l, list));
      // With false the disabled entry is considered too, and the first entry in list order is
      // returned.
      assertSame(list.get(0), CertificateMatcher.findMatch(l, list, false));
      // findMatches leaves the disabled entry out, so only one of the two matching entries is
      // counted.
      assertEquals(1, CertificateMatcher.findMatches(l, list).size());
      // A null list gives null instead of an exception.
      assertNull(CertificateMatcher.findMatch(l, null));
   }

   @Test
   public void remainingAndMatchedPath() {
      Location prefix = new Location("example.com/app/*");
      assertTrue(CertificateMatcher.isPathPrefixMatch(prefix));
      assertEquals("x/y.html", CertificateMatcher.getRemainingPath(prefix, true, "/app/x/y.html"));
      assertEquals("/app/", CertificateMatcher.getMatchedPath(prefix, "/app/x/y.html"));
      // When nothing follows the prefix, the remaining path is null, not an empty string.
      assertNull("nothing left", CertificateMatcher.getRemainingPath(prefix, true, "/app/"));
      Location exact = new Location("example.com/app/index.html");
      assertFalse(CertificateMatcher.isPathPrefixMatch(exact));
      // A pattern with no trailing * is not a prefix match and yields no remaining path.
      assertNull(CertificateMatcher.getRemainingPath(exact, false, "/app/index.html"));
   }
}
