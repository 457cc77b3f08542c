/*
 * Pairs a throttle setting with a Location so its rates, latency and MTU apply to the hosts it
 * matches.
 */
package com.xk72.throttle;

import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

/**
 * A throttle that applies to the hosts matching a location.
 */
public class LocationThrottle extends Throttle implements LocationMatch {
  private Location location;

  public LocationThrottle(Location location, int bytesPerSecondDown, int bytesPerSecondUp, int latency, int mtu) {
    super(bytesPerSecondDown, bytesPerSecondUp, latency, mtu);
    this.location = location;
  }

  public Location getLocation() {
    return location;
  }

  public LocationMatch copy() {
    // The copy shares the Location but gets its own fresh transfer states; enabled is copied
    // afterwards because the constructor leaves it true.
    LocationThrottle copy = new LocationThrottle(location, getBytesPerSecondDown(), getBytesPerSecondUp(), getLatency(), getMtu());
    copy.setEnabled(isEnabled());
    return copy;
  }
}
