/*
 * Stand-in for ch.randelshofer.quaqua.osx.OSXPreferences of the Quaqua look and feel (reads macOS
 * preferences through a native library; not on Maven Central). Off macOS there are no
 * preferences, so every lookup gives null.
 */
package ch.randelshofer.quaqua.osx;

public class OSXPreferences {
    public static final String GLOBAL_PREFERENCES = ".GlobalPreferences";

    public static String getString(String file, String key) {
        return null;
    }
}
