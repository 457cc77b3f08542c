/*
 * Holds one mapping rule: a source location, a destination location and an enabled flag that
 * starts true. getLocation gives the source for location matching. copy and clone return
 * field-by-field copies, so replacing a copy's locations through the setters leaves the original
 * alone.
 */
package com.xk72.charles.tools;

import com.xk72.charles.lib.Enableable;
import com.xk72.net.LocationMatch;
import com.xk72.net.Location;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MapTool$MapConfiguration$MapMapping implements Enableable, LocationMatch, Serializable, Cloneable {

			private Location sourceLocation;
			private Location destLocation;
			private boolean enabled = true;

			public MapTool$MapConfiguration$MapMapping() {
			}

			public MapTool$MapConfiguration$MapMapping(Location sourceLocation, Location destLocation) {
				super();
				this.sourceLocation = sourceLocation;
				this.destLocation = destLocation;
			}

			/**
			 * The destination string goes through Location.parseDestination, while the source uses
			 * the plain Location constructor, so the two strings are parsed by different rules.
			 */
			public MapTool$MapConfiguration$MapMapping(String source, String dest) {
				sourceLocation = new Location(source);
				destLocation = Location.parseDestination(dest);
			}

			@Override
            public MapTool$MapConfiguration$MapMapping clone() {
				try {
					// Object.clone copies the fields only, so the original and the copy share the
					// same Location objects until one of them is replaced.
					return (MapTool$MapConfiguration$MapMapping) super.clone();
				} catch (CloneNotSupportedException e) {
					// The class implements Cloneable, so super.clone does not throw here.
					return null;
				}
			}

			public Location getDestLocation() {
				return destLocation;
			}

			public void setDestLocation(Location destLocation) {
				this.destLocation = destLocation;
			}

			public Location getSourceLocation() {
				return sourceLocation;
			}

			public void setSourceLocation(Location sourceLocation) {
				this.sourceLocation = sourceLocation;
			}

			public boolean isEnabled() {
				return enabled;
			}

			public void setEnabled(boolean enabled) {
				this.enabled = enabled;
			}

			public Location getLocation() {
				return getSourceLocation();
			}

			public String getSource() {
				return null;
			}

			/**
			 * A null source keeps the current source location. setDest below follows the same
			 * rule.
			 */
			public void setSource(String source) {
				if (source != null) {
					sourceLocation = new Location(source);
				}
			}

			public String getDest() {
				return null;
			}

			public void setDest(String dest) {
				if (dest != null) {
					destLocation = Location.parseDestination(dest);
				}
			}

		   public LocationMatch copy() { return clone(); }
}
