package com.xk72.charles.lib;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A range of IP addresses: one address ("10.0.0.1"), or an address with a prefix length
 * ("192.168.1.0/24", "0.0.0.0/0"). IPv6 addresses work the same way. Kept in the configuration as
 * the address text and the prefix length.
 */
public class IPRange {
   private String ip;
   /**
    * -1 means no prefix length was given, and the whole address is compared.
    */
   private int mask = -1;
   /**
    * Not stored with the configuration; getAddress rebuilds it from ip.
    */
   private transient byte[] address;

   public IPRange() {
   }

   public IPRange(String range) throws IPRangeFormatException {
      int slash = range.indexOf('/');
      String ipPart = slash != -1 ? range.substring(0, slash).trim() : range.trim();
      byte[] bytes = toBytes(ipPart);
      // With no prefix the whole address counts: 32 bits for IPv4, 128 for IPv6.
      int bits = bytes.length * 8;
      if (slash != -1) {
         try {
            bits = Integer.parseInt(range.substring(slash + 1).trim());
         } catch (NumberFormatException e) {
            throw new IPRangeFormatException("Invalid prefix length in IP range: " + range);
         }
         if (bits < 0 || bits > bytes.length * 8) {
            throw new IPRangeFormatException("Invalid prefix length in IP range: " + range);
         }
      }
      this.ip = ipPart;
      this.mask = bits;
      this.address = bytes;
   }

   public static IPRange parse(String range) throws IPRangeFormatException {
      return new IPRange(range);
   }

   /**
    * Reads an address literal; host names are refused, so no name lookup is ever made.
    */
   private static byte[] toBytes(String ip) throws IPRangeFormatException {
      // These patterns let no host name through, since a name has letters outside hex or has no
      // colon.
      boolean ipv4 = ip.matches("\\d{1,3}(\\.\\d{1,3}){3}");
      boolean ipv6 = ip.indexOf(':') != -1 && ip.matches("[0-9a-fA-F:.]+");
      if (!ipv4 && !ipv6) {
         throw new IPRangeFormatException("Not an IP address: " + ip);
      }
      if (ipv4) {
         String[] parts = ip.split("\\.");
         for (int i = 0; i < parts.length; i++) {
            if (Integer.parseInt(parts[i]) > 255) {
               throw new IPRangeFormatException("Not an IP address: " + ip);
            }
         }
      }
      try {
         return InetAddress.getByName(ip).getAddress();
      } catch (UnknownHostException e) {
         throw new IPRangeFormatException("Not an IP address: " + ip);
      }
   }

   /**
    * Whether the address is in this range. An IPv4 range never matches an IPv6 address, nor the
    * other way round.
    */
   public boolean match(InetAddress inetAddress) {
      byte[] range = getAddress();
      byte[] test = inetAddress.getAddress();
      // An address that can no longer be read, or one of the other family (4 bytes against 16),
      // never matches.
      if (range == null || range.length != test.length) {
         return false;
      }
      int bits = mask != -1 ? mask : range.length * 8;
      for (int i = 0; i < range.length && bits > 0; i++, bits -= 8) {
         // With a prefix of 20, the first two bytes use 0xff, the third 0xf0 (0xff << 4), and the
         // loop stops once no bits are left.
         int byteMask = bits >= 8 ? 0xff : (0xff << (8 - bits)) & 0xff;
         if ((range[i] & byteMask) != (test[i] & byteMask)) {
            return false;
         }
      }
      return true;
   }

   private byte[] getAddress() {
      // A bad ip leaves address null, so it is read again on every call.
      if (address == null && ip != null) {
         try {
            address = toBytes(ip);
         } catch (IPRangeFormatException e) {
            return null;
         }
      }
      return address;
   }

   public String getIp() {
      return ip;
   }

   public void setIp(String ip) {
      this.ip = ip;
      // The cached bytes belong to the old ip, so they are dropped.
      this.address = null;
   }

   /**
    * The prefix length in bits; -1 for the whole address.
    */
   public int getMask() {
      return mask;
   }

   public void setMask(int mask) {
      this.mask = mask;
   }

   public String toString() {
      if (ip == null) {
         return "";
      }
      byte[] bytes = getAddress();
      if (bytes != null && mask == bytes.length * 8) {
         return ip;
      }
      return mask != -1 ? ip + "/" + mask : ip;
   }

   public boolean equals(Object obj) {
      if (!(obj instanceof IPRange)) {
         return false;
      }
      // Ranges are equal by their text form, so two spellings of one address, such as "::1" and
      // "0:0:0:0:0:0:0:1", are not equal.
      return toString().equals(obj.toString());
   }

   public int hashCode() {
      // Built from toString, as equals is, so the two agree.
      return toString().hashCode();
   }

   /**
    * The text is not an IP address or address range.
    */
   public static class IPRangeFormatException extends Exception {
      public IPRangeFormatException(String message) {
         super(message);
      }
   }
}
