/*
 * Holds one name and serializable value pair, set only at construction; the no-argument
 * constructor leaves both null.
 */
package com.xk72.charles.model;

import java.io.Serializable;

public final class PropertyEntry {
	private String name;
	private Serializable value;

	public PropertyEntry() {
	}

	public PropertyEntry(String s, Serializable serializable) {
		name = s;
		value = serializable;
	}

	public final String getName() {
		return name;
	}

	public final Serializable getValue() {
		return value;
	}
}
