/*
 * Checks cookie header parsing. Cookie.parseCookies reads every Cookie field of a header set into
 * one ordered list. SetCookie.parseCookieHeader splits Set-Cookie text into cookies with their
 * attributes. SetCookie.toHeaderString writes them back and quotes values that would otherwise
 * break parsing.
 */
package com.xk72.charles.lib.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.proxy.Fields;

import java.util.List;

import org.junit.Test;

public class CookieParsingTest {
   @Test
   public void cookieHeaderWithQuotedValuesAndAttributes() {
      Fields fields = new Fields();
      fields.addField("Cookie", "a=1; b=\"x;y\"; empty");
      fields.addField("Cookie", "$Version=1; c=3; $Path=/p");
      List cookies = Cookie.parseCookies(fields);
      // Four cookies: the $Version and $Path entries are attributes, not cookies, and the two
      // fields are read in the order added.
      assertEquals(4, cookies.size());
      assertEquals("x;y", ((Cookie) cookies.get(1)).getValue());
      // The quoted value keeps its semicolon, and a bare name has a null value.
      assertNull(((Cookie) cookies.get(2)).getValue());
      Cookie c = (Cookie) cookies.get(3);
      assertEquals("c", c.getName());
      // $Path attaches to the cookie just before it.
      assertEquals("/p", c.getPath());
   }

   @Test
   public void setCookieAttributesFlagsAndExpiresCommas() {
      List list = SetCookie.parseCookieHeader("id=5; Path=/; Secure; Max-Age=60, other=2");
      // A comma outside an attribute value starts a new cookie, and Secure applies only to the
      // cookie it follows.
      assertEquals(2, list.size());
      SetCookie id = (SetCookie) list.get(0);
      assertTrue(id.isSecure());
      // Max-Age is kept as the text given, not converted to a number.
      assertEquals("60", id.getMaxAge());
      assertEquals("/", id.getPath());
      assertFalse(((SetCookie) list.get(1)).isSecure());

      List dated = SetCookie.parseCookieHeader("s=1; Expires=Wed, 09 Jun 2021 10:18:14 GMT; Domain=.example.com");
      assertEquals("Expires comma does not split the cookie", 1, dated.size());
      assertEquals("Wed, 09 Jun 2021 10:18:14 GMT", ((SetCookie) dated.get(0)).getExpires());
   }

   @Test
   public void headerTextRoundTripsQuotingSpecialValues() {
      List list = SetCookie.parseCookieHeader("k=v; Path=/a");
      SetCookie cookie = (SetCookie) list.get(0);
      cookie.setPath("/b;c");
      cookie.setDomain(null);
      String header = SetCookie.toHeaderString(list);
      // The null domain is left out entirely, and the path is quoted because it contains a
      // semicolon; parsing the result recovers the unquoted path.
      assertEquals("k=v; Path=\"/b;c\"", header);
      assertEquals("/b;c", ((SetCookie) SetCookie.parseCookieHeader(header).get(0)).getPath());
   }
}
