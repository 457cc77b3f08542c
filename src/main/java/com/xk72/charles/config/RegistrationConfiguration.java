/*
 * Holds a registration name and key as two plain strings; both start null, and the setters store
 * any value without checks or events.
 */
package com.xk72.charles.config;

public class RegistrationConfiguration extends AbstractConfiguration {
    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
