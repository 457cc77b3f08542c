/*
 * Pairs a host location with an optional throttle setting and an enabled flag, and supports a deep
 * clone, so editing the copy's setting leaves the original's alone.
 */
package com.xk72.charles.config;

import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;

/**
 * A host throttled with its own setting, or with the global one when the setting is null.
 */
public class ThrottlingConfiguration$ThrottleHost implements Enableable, Cloneable {
    private Location location;
    private ThrottlingConfiguration$ThrottleSetting throttle;
    private boolean enabled = true;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ThrottlingConfiguration$ThrottleSetting getThrottle() {
        return throttle;
    }

    public void setThrottle(ThrottlingConfiguration$ThrottleSetting throttle) {
        this.throttle = throttle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object clone() {
        try {
            // super.clone copies the fields shallowly, and the two fields below are then replaced
            // with their own clones; because Object.clone keeps the runtime class, a preset stored
            // as the throttle is cloned as a preset.
            ThrottlingConfiguration$ThrottleHost clone = (ThrottlingConfiguration$ThrottleHost) super.clone();
            if (location != null) {
                clone.location = (Location) location.clone();
            }
            if (throttle != null) {
                clone.throttle = (ThrottlingConfiguration$ThrottleSetting) throttle.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
