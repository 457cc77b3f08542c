/*
 * Holds one shared instance of itself, created when the class loads.
 */
package com.xk72.charles.export;

public class InstanceHolder {
	public static final InstanceHolder instance = new InstanceHolder();
}
