package com.xk72.charles.config;

/**
 * A part of the configuration, saved and loaded as a JavaBean. init() runs after loading.
 */
public interface Configuration {
    /**
     * Must cope with fields that a loaded file left null.
     */
    public void init();
}
