/*
 * Holds the five parts of a URL-like address as plain strings, each of which may be null. The same
 * class serves as a concrete location and as a pattern, and CertificateMatcher compares one
 * against the other part by part. A pattern can be built from text through the String constructor
 * or parseDestination, or from separate parts. equals, hashCode and toString all work on the same
 * five fields in the same order, so two locations with equal parts hash alike and print alike.
 */
package com.xk72.net;

import java.io.Serializable;

/**
 * A location, or a pattern of locations: protocol, host, port, path and query. Any part may be null,
 * which in a pattern matches anything. Host, path and query patterns may use the wildcards * and ?.
 */
public class Location implements Serializable, Cloneable {
   private static final long serialVersionUID = 1L;

   private String protocol;
   private String host;
   /**
    * Port is kept as text rather than a number, so a pattern's port can carry wildcards like the
    * other parts or be left null.
    */
   private String port;
   private String path;
   private String query;

   public Location() {
   }

   /**
    * Parses a pattern of the form [protocol://]host[:port][/path][?query].
    */
   public Location(String pattern) {
      parse(pattern);
   }

   public Location(String protocol, String host) {
      this.protocol = protocol;
      this.host = host;
   }

   public Location(String protocol, String host, int port) {
      this(protocol, host, port, null, null);
   }

   public Location(String protocol, String host, int port, String path) {
      this(protocol, host, port, path, null);
   }

   public Location(String protocol, String host, int port, String path, String query) {
      // A port of -1 means no port and is stored as null; for example (protocol, host, -1) gives a
      // location that prints without ":port".
      this(protocol, host, port != -1 ? String.valueOf(port) : null, path, query);
   }

   public Location(String protocol, String host, String port, String path, String query) {
      this.protocol = protocol;
      this.host = host;
      this.port = port;
      this.path = path;
      this.query = query;
   }

   /**
    * Parses a map destination; parts left out stay null, so they are not changed by the mapping.
    */
   public static Location parseDestination(String destination) {
      return new Location(destination);
   }

   private void parse(String pattern) {
      if (pattern == null) {
         return;
      }
      String str = pattern.trim();
      int i = str.indexOf("://");
      if (i != -1) {
         protocol = emptyToNull(str.substring(0, i));
         str = str.substring(i + 3);
      }
      i = str.indexOf('?');
      if (i != -1) {
         // The query is not turned to null when empty, so "a.com?" leaves query as "", which the
         // matcher treats as matching anything.
         query = str.substring(i + 1);
         str = str.substring(0, i);
      }
      i = str.indexOf('/');
      if (i != -1) {
         path = str.substring(i);
         str = str.substring(0, i);
      }
      i = str.lastIndexOf(':');
      // The ']' check keeps an IPv6 host's colons from being read as a port: "[::1]:80" gives port
      // "80" and host "[::1]", while in "[::1]" the last ':' comes before ']' and no port is
      // taken.
      if (i != -1 && str.indexOf(']') < i) {
         port = emptyToNull(str.substring(i + 1));
         str = str.substring(0, i);
      }
      host = emptyToNull(str);
   }

   private static String emptyToNull(String str) {
      return str.length() == 0 ? null : str;
   }

   public String getProtocol() {
      return protocol;
   }

   public void setProtocol(String protocol) {
      this.protocol = protocol;
   }

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public String getPort() {
      return port;
   }

   public void setPort(String port) {
      this.port = port;
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getQuery() {
      return query;
   }

   public void setQuery(String query) {
      this.query = query;
   }

   /**
    * The host with ":port" when there is a port; null when there is no host.
    */
   public String getHostAndPort() {
      if (host == null) {
         return null;
      }
      return port != null ? host + ":" + port : host;
   }

   /**
    * This location without its path and query.
    */
   public Location toHostPattern() {
      return new Location(protocol, host, port, null, null);
   }

   /**
    * super.clone copies the five references; since String is immutable, setters on the clone leave
    * this location unchanged.
    */
   public Location clone() {
      try {
         return (Location) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof Location)) {
         return false;
      }
      Location other = (Location) obj;
      return eq(protocol, other.protocol) && eq(host, other.host) && eq(port, other.port) && eq(path, other.path) && eq(query, other.query);
   }

   private static boolean eq(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }

   /**
    * Combines the five parts with a multiplier of 31, treating null as 0, so it agrees with
    * equals.
    */
   public int hashCode() {
      int result = 1;
      String[] parts = { protocol, host, port, path, query };
      for (int i = 0; i < parts.length; i++) {
         result = 31 * result + (parts[i] == null ? 0 : parts[i].hashCode());
      }
      return result;
   }

   /**
    * Writes the parts in the form the String constructor parses, leaving out any that are null.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      if (protocol != null) {
         buf.append(protocol).append("://");
      }
      if (host != null) {
         buf.append(host);
      }
      if (port != null) {
         buf.append(':').append(port);
      }
      if (path != null) {
         buf.append(path);
      }
      if (query != null) {
         buf.append('?').append(query);
      }
      return buf.toString();
   }
}
