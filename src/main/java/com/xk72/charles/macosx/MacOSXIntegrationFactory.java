/*
 * Lazily builds one shared integration by reflectively loading b. The availability check turns any
 * load or construction failure into false, while getInstance rethrows it as a RuntimeException.
 */
package com.xk72.charles.macosx;

public final class MacOSXIntegrationFactory {
	private static MacOSXIntegration instance;
		
	public static boolean isMacOSXAvailable() {
		try {
			// see if the b class can be loaded
			Class.forName("com.xk72.charles.macosx.b");
			return getInstance().isAvailable();
		} catch (Throwable t) {
		}
		return false;
	}
	
	public synchronized static MacOSXIntegration getInstance() {
		if (instance == null) {
			try {
				instance = (MacOSXIntegration)Class.forName("com.xk72.charles.macosx.b").newInstance();
			} catch (Throwable t) {
				throw new RuntimeException(t.getMessage());
			}
		}
		return instance;
	}
}
