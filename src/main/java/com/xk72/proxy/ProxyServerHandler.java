package com.xk72.proxy;

/**
 * The application side of a proxy server: decides which clients are let in.
 */
public interface ProxyServerHandler extends AccessControl {
}
