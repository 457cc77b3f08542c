package com.xk72.net;

import java.util.Comparator;

/**
 * Orders LocationMatch rows by their location's text, case-insensitively; rows without a location come first.
 */
public class LocationPatternComparator implements Comparator {
   public int compare(Object o1, Object o2) {
      Location l1 = ((LocationMatch) o1).getLocation();
      Location l2 = ((LocationMatch) o2).getLocation();
      String s1 = l1 != null ? l1.toString() : "";
      String s2 = l2 != null ? l2.toString() : "";
      return s1.compareToIgnoreCase(s2);
   }
}
