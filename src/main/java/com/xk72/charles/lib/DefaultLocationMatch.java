/*
 * Pairs a Location with an enabled flag as a LocationMatch. Constructors take a Location, a
 * pattern string or a host and path, and equality and hashing cover both fields. clone and copy
 * are shallow, so a copy shares the same Location object.
 */
package com.xk72.charles.lib;

import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.io.Serializable;

public class DefaultLocationMatch implements LocationMatch, Serializable, Cloneable {
  private Location location;
  /**
   * Constructors that take no flag leave it true.
   */
  private boolean enabled = true;

  public DefaultLocationMatch() {

  }

  public DefaultLocationMatch(Location location) {
    this.location = location;
  }

  public DefaultLocationMatch(Location location, boolean enabled) {
    this.location = location;
    this.enabled = enabled;
  }

  public DefaultLocationMatch(String pattern) {
    setPattern(pattern);
  }

  public DefaultLocationMatch(String pattern, boolean enabled) {
    this.enabled = enabled;
    setPattern(pattern);
  }

  public DefaultLocationMatch(String host, String path) {
    location = new Location(null, host, -1, path, null);
  }

  /**
   * The class is Cloneable, so super.clone does not throw here. The copy shares its Location with
   * the source.
   */
  public DefaultLocationMatch clone() {
    try {
      return (DefaultLocationMatch)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public LocationMatch copy() {
    return clone();
  }

  public String getPattern() {
    return null;
  }

  /**
   * A null pattern leaves the current location as it is.
   */
  public void setPattern(String pattern) {
    if (pattern != null)
      location = new Location(pattern);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  /**
   * Uses the same fields as equals. 1231 and 1237 are the values Boolean.hashCode gives for true
   * and false.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (enabled ? 1231 : 1237);
    result = prime * result + ((location == null) ? 0 : location.hashCode());
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, so a DefaultLocationPattern never equals a DefaultLocationMatch with
    // the same fields.
    if (getClass() != obj.getClass())
      return false;
    DefaultLocationMatch other = (DefaultLocationMatch) obj;
    if (enabled != other.enabled)
      return false;
    if (location == null) {
      if (other.location != null)
        return false;
    } else if (!location.equals(other.location))
      return false;
    return true;
  }
}
