package com.xk72.proxy.http;

/**
 * Marks the classes that make up the HTTP proxying module.
 */
public interface ProxyModule {
}
