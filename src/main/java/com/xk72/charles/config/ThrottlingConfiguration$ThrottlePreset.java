/*
 * Adds a name to a throttle setting; contentEquals and clone are inherited, so comparing presets
 * ignores the name and cloning keeps it.
 */
package com.xk72.charles.config;

/**
 * A named throttle setting; the name is what preset lists show.
 */
public class ThrottlingConfiguration$ThrottlePreset extends ThrottlingConfiguration$ThrottleSetting {
    private String name;

    public ThrottlingConfiguration$ThrottlePreset() {
    }

    ThrottlingConfiguration$ThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
        super(bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name field itself, so a preset with no name set gives null here.
     */
    public String toString() {
        return name;
    }
}
