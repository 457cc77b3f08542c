/*
 * Holds six throttle values that can be copied, compared by value and shown as a short label. The
 * no-argument constructor gives 0 bandwidth, 0 latency, 100 utilisation each way and an MTU of
 * 1500. The package constructor sets all six at once, and presets and the global setting are built
 * through it.
 */
package com.xk72.charles.config;

/**
 * Bandwidth (kbps) and utilisation (%) each way, latency (ms) and MTU (bytes).
 */
public class ThrottlingConfiguration$ThrottleSetting implements Cloneable {
    private double bandwidthDown;
    private double bandwidthUp;
    private int utilisationDown = 100;
    private int utilisationUp = 100;
    private int latency;
    private int mtu = 1500;

    public ThrottlingConfiguration$ThrottleSetting() {
    }

    ThrottlingConfiguration$ThrottleSetting(double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
        this.bandwidthDown = bandwidthDown;
        this.bandwidthUp = bandwidthUp;
        this.utilisationDown = utilisationDown;
        this.utilisationUp = utilisationUp;
        this.latency = latency;
        this.mtu = mtu;
    }

    public double getBandwidthDown() {
        return bandwidthDown;
    }

    public void setBandwidthDown(double bandwidthDown) {
        this.bandwidthDown = bandwidthDown;
    }

    public double getBandwidthUp() {
        return bandwidthUp;
    }

    public void setBandwidthUp(double bandwidthUp) {
        this.bandwidthUp = bandwidthUp;
    }

    public int getUtilisationDown() {
        return utilisationDown;
    }

    public void setUtilisationDown(int utilisationDown) {
        this.utilisationDown = utilisationDown;
    }

    public int getUtilisationUp() {
        return utilisationUp;
    }

    public void setUtilisationUp(int utilisationUp) {
        this.utilisationUp = utilisationUp;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Whether the six values are the same as those of another setting (names are not compared).
     */
    public boolean contentEquals(ThrottlingConfiguration$ThrottleSetting setting) {
        // A null setting gives false rather than throwing. Doubles are compared with ==, so 33.6
        // matches only an exactly equal 33.6, and NaN matches nothing.
        return setting != null && bandwidthDown == setting.bandwidthDown && bandwidthUp == setting.bandwidthUp
                && utilisationDown == setting.utilisationDown && utilisationUp == setting.utilisationUp
                && latency == setting.latency && mtu == setting.mtu;
    }

    public Object clone() {
        try {
            // Every field here is primitive, so the shallow copy from Object.clone shares no state
            // with this object; for a preset, only the immutable name string is shared.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String toString() {
        // Shows only bandwidth and latency; the first permanent preset gives "56.0 / 33.6 kbps,
        // 200 ms", since a whole double prints with ".0".
        return bandwidthDown + " / " + bandwidthUp + " kbps, " + latency + " ms";
    }
}
