/*
 * Checks IPRange, which parses an address or an address/prefix text and matches InetAddress values
 * against it. It covers single IPv4 and IPv6 addresses, prefix ranges from /0 upward, rebuilding a
 * range through its bean setters, equality, and rejection of invalid text with
 * IPRangeFormatException.
 */
package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

public class IPRangeTest {
   private static InetAddress ip(String s) throws Exception {
      return InetAddress.getByName(s);
   }

   @Test
   public void singleAddressesAndPrefixes() throws Exception {
      IPRange single = IPRange.parse("10.0.0.1");
      assertTrue(single.match(ip("10.0.0.1")));
      assertFalse(single.match(ip("10.0.0.2")));

      IPRange net = new IPRange("192.168.1.0/24");
      assertTrue(net.match(ip("192.168.1.200")));
      assertFalse(net.match(ip("192.168.2.1")));
      // A /12 prefix keeps the top four bits of the second octet, so 16 through 31 match and 32
      // falls outside.
      assertTrue(new IPRange("172.16.0.0/12").match(ip("172.31.255.1")));
      assertFalse(new IPRange("172.16.0.0/12").match(ip("172.32.0.1")));
      // A zero-length prefix matches every IPv4 address.
      assertTrue(new IPRange("0.0.0.0/0").match(ip("8.8.8.8")));

      assertTrue(new IPRange("::1").match(ip("::1")));
      assertFalse("IPv4 range never matches IPv6", new IPRange("0.0.0.0/0").match(ip("::2")));
      assertEquals("192.168.1.0/24", net.toString());
   }

   @Test
   public void beanPropertiesRestoreTheRange() throws Exception {
      IPRange restored = new IPRange();
      restored.setIp("192.168.1.0");
      // The address is set before the prefix length, giving the same range, by equals, as the
      // parsed text form.
      restored.setMask(24);
      assertTrue(restored.match(ip("192.168.1.7")));
      assertEquals(new IPRange("192.168.1.0/24"), restored);
   }

   @Test
   public void badRangesAreRefused() {
      // Refused in order: a host name, an octet above 255, a prefix above 32, a non-numeric prefix
      // and empty text.
      String[] bad = { "localhost", "256.1.1.1", "10.0.0.0/33", "10.0.0.0/x", "" };
      for (int i = 0; i < bad.length; i++) {
         try {
            new IPRange(bad[i]);
            fail("accepted " + bad[i]);
         } catch (IPRange.IPRangeFormatException expected) {
         }
      }
   }
}
