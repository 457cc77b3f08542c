/*
 * Listener list kept sorted by getOrder: each add re-sorts the whole list, and because
 * Collections.sort is stable, listeners with equal order stay in insertion order.
 */
package com.xk72.proxy;

import java.util.Collections;

public final class SortedProxyListeners
  extends ProxyListenerList
{
  private ProxyListenerOrderComparator orderComparator = new ProxyListenerOrderComparator();
  
  public final synchronized void addListener(ProxyListener listener)
  {
    super.addListener(listener);
    Collections.sort(this.listeners, this.orderComparator);
  }
}
