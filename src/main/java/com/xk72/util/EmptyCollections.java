/*
 * Static accessors returning the shared immutable empty list and map constants from
 * java.util.Collections.
 */
package com.xk72.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EmptyCollections {

   public static List emptyList() {
      return Collections.EMPTY_LIST;
   }

   private static Map emptyMap() {
      return Collections.EMPTY_MAP;
   }
}
