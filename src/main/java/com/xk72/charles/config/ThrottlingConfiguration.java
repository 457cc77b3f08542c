/*
 * Keeps the active global throttle as six separate fields, alongside a flag for throttling only
 * selected hosts, the host list and the user's presets. configure copies a setting's values into
 * those fields, and getGlobalThrottleSetting builds a fresh setting from them, so settings move in
 * and out by value and no setting object is held. init replaces null collections left by loading,
 * so the collection getters are non-null right after it.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The global throttle setting, the hosts throttled when only selected hosts are, and the user's
 * own presets. Bandwidth in kbps, utilisation in %, latency in ms, MTU in bytes.
 */
public class ThrottlingConfiguration extends AbstractConfiguration {
    /**
     * Seven built-in presets, each given as name, down and up bandwidth, down and up utilisation,
     * latency and MTU, in that order; the first one also seeds the global setting of every new
     * configuration.
     */
    public static final ThrottlingConfiguration$PermanentThrottlePreset[] PERMANENT_PRESETS = new ThrottlingConfiguration$PermanentThrottlePreset[] {
        new ThrottlingConfiguration$PermanentThrottlePreset("56 kbps Modem", 56, 33.6, 95, 95, 200, 576),
        new ThrottlingConfiguration$PermanentThrottlePreset("256 kbps ISDN/DSL", 256, 64, 95, 95, 100, 1500),
        new ThrottlingConfiguration$PermanentThrottlePreset("512 kbps ISDN/DSL", 512, 128, 95, 95, 50, 1500),
        new ThrottlingConfiguration$PermanentThrottlePreset("3G", 1024, 512, 90, 90, 300, 1500),
        new ThrottlingConfiguration$PermanentThrottlePreset("2 Mbps ADSL", 2048, 512, 95, 95, 50, 1500),
        new ThrottlingConfiguration$PermanentThrottlePreset("8 Mbps ADSL2", 8192, 1024, 95, 95, 30, 1500),
        new ThrottlingConfiguration$PermanentThrottlePreset("100 Mbps Fibre", 102400, 51200, 100, 100, 5, 1500)
    };

    private double bandwidthDown;
    private double bandwidthUp;
    private int utilisationDown;
    private int utilisationUp;
    private int latency;
    private int mtu;
    private boolean selectedHosts;
    private ThrottlingConfiguration$ThrottleHostList hosts = new ThrottlingConfiguration$ThrottleHostList();
    /**
     * Raw list of the user's own presets; getCustomPresets returns this same list, so callers edit
     * it in place.
     */
    private List customPresets = new ArrayList();

    public ThrottlingConfiguration() {
        // A new configuration starts from the first permanent preset: 56 kbps down, 33.6 up, 95%
        // each way, 200 ms latency and an MTU of 576.
        configure(PERMANENT_PRESETS[0]);
    }

    public void init() {
        super.init();
        // Loaded state can carry a null wrapper, a wrapper with a null list, or null presets, and
        // each is replaced by an empty one; the wrapper is fixed first because the next check
        // calls it.
        if (hosts == null) {
            hosts = new ThrottlingConfiguration$ThrottleHostList();
        }
        if (hosts.getList() == null) {
            hosts.setList(new ArrayList());
        }
        if (customPresets == null) {
            customPresets = new ArrayList();
        }
    }

    /**
     * Makes the given setting the global one.
     */
    public void configure(ThrottlingConfiguration$ThrottleSetting setting) {
        // Only the values are copied, so later edits to the passed setting do not change the
        // global one; a null setting throws NullPointerException at the first getter.
        this.bandwidthDown = setting.getBandwidthDown();
        this.bandwidthUp = setting.getBandwidthUp();
        this.utilisationDown = setting.getUtilisationDown();
        this.utilisationUp = setting.getUtilisationUp();
        this.latency = setting.getLatency();
        this.mtu = setting.getMtu();
    }

    public ThrottlingConfiguration$ThrottleSetting getGlobalThrottleSetting() {
        // Builds a new object on each call; changing it has no effect here until it is passed back
        // to configure.
        return new ThrottlingConfiguration$ThrottleSetting(bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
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

    public boolean isSelectedHosts() {
        return selectedHosts;
    }

    public void setSelectedHosts(boolean selectedHosts) {
        this.selectedHosts = selectedHosts;
    }

    public ThrottlingConfiguration$ThrottleHostList getHosts() {
        return hosts;
    }

    public void setHosts(ThrottlingConfiguration$ThrottleHostList hosts) {
        this.hosts = hosts;
    }

    public List getCustomPresets() {
        return customPresets;
    }

    public void setCustomPresets(List customPresets) {
        this.customPresets = customPresets;
    }
}
