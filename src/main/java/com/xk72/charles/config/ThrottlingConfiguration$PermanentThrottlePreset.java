package com.xk72.charles.config;

/**
 * A preset that ships with the program and cannot be removed.
 */
public class ThrottlingConfiguration$PermanentThrottlePreset extends ThrottlingConfiguration$ThrottlePreset {
    public ThrottlingConfiguration$PermanentThrottlePreset() {
    }

    /**
     * Package-private, so only this package can make presets from values. The public constructor
     * keeps the defaults of a throttle setting.
     */
    ThrottlingConfiguration$PermanentThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
        super(name, bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
    }
}
