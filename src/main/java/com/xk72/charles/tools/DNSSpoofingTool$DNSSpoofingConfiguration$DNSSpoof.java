/*
 * A single rule mapping a host name to an address. It is enabled when created and matches
 * locations through the Location built from its name. A copy is a shallow clone, which is
 * independent because the fields are Strings and a boolean.
 */
package com.xk72.charles.tools;

import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.io.Serializable;

/**
 * One spoof: requests to hosts matching the name pattern go to the given address.
 */
public class DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof implements Enableable, LocationMatch, Serializable, Cloneable {
	private String name;
	private String address;
	private boolean enabled = true;

	public DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof() {
	}

	public DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The name is a host pattern, e.g. "*.example.com".
	 */
	public Location getLocation() {
		// A null name gives a null Location instead of throwing.
		return name != null ? new Location(name) : null;
	}

	public LocationMatch copy() {
		// Returns the same kind of independent clone that clone() makes.
		return clone();
	}

	public DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof clone() {
		try {
			return (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, since the class implements Cloneable. The null keeps the checked
			// exception out of the signature.
			return null;
		}
	}

	public String toString() {
		return name + " -> " + address;
	}
}
