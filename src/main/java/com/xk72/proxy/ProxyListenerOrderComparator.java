/*
 * Orders proxy listeners by OrderedProxyListener.getOrder. Listeners that are not
 * OrderedProxyListener get Integer.MAX_VALUE and so sort after all others.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class ProxyListenerOrderComparator
  implements Comparator
{
  public final int compare(Object first, Object second)
  {
    ProxyListener listener1 = (ProxyListener)first;
    ProxyListener listener2 = (ProxyListener)second;
    int i = Integer.MAX_VALUE;
    int j = Integer.MAX_VALUE;
    if ((listener1 instanceof OrderedProxyListener)) {
      i = ((OrderedProxyListener)listener1).getOrder();
    }
    if ((listener2 instanceof OrderedProxyListener)) {
      j = ((OrderedProxyListener)listener2).getOrder();
    }
    // Compares explicitly instead of returning i - j, which would overflow for orders such as
    // Integer.MIN_VALUE against Integer.MAX_VALUE.
    if (i < j) {
      return -1;
    }
    if (i > j) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Same comparison as compare, on typed arguments.
   */
  private static int compareOrder(ProxyListener listener1, ProxyListener listener2)
  {
    int i = Integer.MAX_VALUE;
    int j = Integer.MAX_VALUE;
    if ((listener1 instanceof OrderedProxyListener)) {
      i = ((OrderedProxyListener)listener1).getOrder();
    }
    if ((listener2 instanceof OrderedProxyListener)) {
      j = ((OrderedProxyListener)listener2).getOrder();
    }
    if (i < j) {
      return -1;
    }
    if (i > j) {
      return 1;
    }
    return 0;
  }
}
