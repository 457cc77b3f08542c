/*
 * Holds one breakpoint's settings as a mutable bean: a Location, an optional scheme, and flags for
 * request, response and enabled. copy() hands back clone(), a field-by-field copy. toString adds
 * the scheme in front of the location only when the scheme has text.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.io.Serializable;

/**
 * A location to stop at, for requests, responses or both; an optional scheme (HTTP method) narrows
 * it.
 */
public class BreakpointsTool$BreakpointsConfiguration$Breakpoint implements Enableable, LocationMatch, Serializable, Cloneable {
  private Location location;
  private String scheme;
  /**
   * request, response and enabled all start true. A breakpoint built with the no-argument
   * constructor, as the table model's newRow does, is therefore on and stops in both directions.
   */
  private boolean request = true;
  private boolean response = true;
  private boolean enabled = true;

  public BreakpointsTool$BreakpointsConfiguration$Breakpoint() {
  }

  /**
   * Leaves scheme null and enabled true.
   */
  public BreakpointsTool$BreakpointsConfiguration$Breakpoint(Location location, boolean request, boolean response) {
    this.location = location;
    this.request = request;
    this.response = response;
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public String getScheme() {
    return scheme;
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public boolean isRequest() {
    return request;
  }

  public void setRequest(boolean request) {
    this.request = request;
  }

  public boolean isResponse() {
    return response;
  }

  public void setResponse(boolean response) {
    this.response = response;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public LocationMatch copy() {
    return clone();
  }

  /**
   * Object.clone copies fields shallowly, so the copy shares the same Location object until one
   * side calls setLocation.
   */
  public BreakpointsTool$BreakpointsConfiguration$Breakpoint clone() {
    try {
      return (BreakpointsTool$BreakpointsConfiguration$Breakpoint) super.clone();
    } catch (CloneNotSupportedException e) {
      // Unreachable while the class implements Cloneable, since Object.clone throws only for
      // classes that do not.
      return null;
    }
  }

  public String toString() {
    // Example: scheme "GET" gives "GET " followed by the location's text. A null or empty scheme
    // gives the location's text alone.
    return (scheme != null && scheme.length() > 0 ? scheme + " " : "") + location;
  }
}
