package com.xk72.charles.tools.lib;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

/**
 * SelectedHostsToolConfiguration
 * Shared configuration for tools that can be enabled for all hosts, or just those hosts that match some configuration.
 * This is typically used in the gui where tools have an "Enabled" and an "Only for selected hosts" option, with a list of
 * hosts.
 */
public class SelectedHostsToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {
  private static final int MODE_DISABLED = 0;
  private static final int MODE_ENABLED = 1;
  private static final int MODE_ENABLED_SELECTED = 2;

  private LocationPatternConfiguration locations = new LocationPatternConfiguration();

  private boolean toolEnabled;
  private boolean useSelectedLocations;


  public void init() {
    super.init();
    this.locations.init();
  }


  /**
   * Selects a Location for inclusion within the configured locations.
   *
   * @param location
   * @return whether the location was added or re-enabled (rather than already being enabled in the configuration)
   */
  public boolean selectLocation(Location location) {
    LocationPatternConfiguration locations = getLocations();
    LocationMatch match;
    // A disabled match for exactly this location is switched back on; a disabled match from some
    // other pattern is left as it is and a new exact entry is added.
    if ((match = CertificateMatcher.findMatch(location, locations.getLocationPatterns(), false)) == null) {
      locations.add(new DefaultLocationMatch(location));
      return true;
    } else if (!match.isEnabled()) {
      if (match.getLocation() != null && match.getLocation().equals(location)) {
        match.setEnabled(true);
      } else {
        locations.add(new DefaultLocationMatch(location));
      }
      return true;
    } else {
      return false;
    }
  }


  /**
   * Deselects a Location from those that the tool should apply to.
   *
   * @param location
   * @return always true
   */
  public boolean deselectLocation(Location location) {
    // Removes the selected match if one is found. Either way the method returns true.
    LocationPatternConfiguration locations = getLocations();
    LocationMatch match;
    if ((match = CertificateMatcher.findMatch(location, locations.getLocationPatterns())) != null) {
      locations.remove(match);
      return true;
    } else {
      return true;
    }
  }


  /**
   * Sets the tool's enabled state - disabled simply means it's no longer enabled, while enabled
   * means it's enabled for the selected locations, or for all hosts when there are no locations.
   *
   * @param enabled
   */
  public void setEnabled(boolean enabled) {
    // Enabling picks mode 2 (enabled for selected locations) when there are locations, otherwise
    // mode 1 (enabled for all hosts). Calls that do not change the
    // enabled state leave the mode untouched.
    if (enabled && !isToolEnabled()) {
      if (this.locations == null || this.locations.getLocationPatterns().isEmpty()) {
        setMode(1);
      } else {
        setMode(2);
      }
    } else if (!enabled && isToolEnabled()) {
      setMode(0);
    }
  }


  public boolean isToolEnabled() {
    return this.toolEnabled;
  }


  public void setToolEnabled(boolean enabled) {
    this.toolEnabled = enabled;
  }


  public boolean isUseSelectedLocations() {
    return this.useSelectedLocations;
  }


  public void setUseSelectedLocations(boolean use) {
    this.useSelectedLocations = use;
  }


  /**
   * Alias of setUseSelectedLocations.
   */
  public void setSelectedHosts(boolean selectedHosts) {
    setUseSelectedLocations(selectedHosts);
  }


  public LocationPatternConfiguration getLocations() {
    return this.locations;
  }


  public void setLocations(LocationPatternConfiguration locations) {
    this.locations = locations;
  }


  public LocationPatternConfiguration getHosts() {
    return this.locations;
  }


  /**
   * Sets the mode that these configurations should have - either disabled, enabled, or
   * enabled-selected.
   *
   * @param mode one of MODE_DISABLED, MODE_ENABLED, or MODE_ENABLED_SELECTED.
   */
  public void setMode(int mode) {
    // Mode values outside 0 to 2 leave both flags unchanged.
    switch (mode) {
      case MODE_DISABLED:
        this.toolEnabled = false;
        this.useSelectedLocations = false;
        break;
      case MODE_ENABLED:
        this.toolEnabled = true;
        this.useSelectedLocations = false;
        break;
      case MODE_ENABLED_SELECTED:
        this.toolEnabled = true;
        this.useSelectedLocations = true;
        break;
    }
  }
}
