package com.xk72.proxy;

/**
 * A listener with a place in the listener order; lower values are called first.
 */
public interface OrderedProxyListener extends ProxyListener {
  /**
   * Lower values are called first. ProxyAdapter returns Integer.MAX_VALUE, which places it after
   * any listener with a lower order.
   */
  int getOrder();
}
