/*
 * Loads jawt and then charles_win32 once, in the static initializer, on Windows only. A flag
 * records whether each load succeeded. Load failures print a stack trace but do not stop class
 * initialisation, so callers check the flags before using native methods.
 */
package com.xk72.charles.win32;

public final class Win32NativeSupport {
    private static boolean jawtLoaded;
    private static boolean libraryLoaded;

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public static boolean isJawtLoaded() {
        return jawtLoaded;
    }

    static {
        if (com.xk72.charles.nativesupport.NativeSupport.isWindows()) {
            try {
                System.loadLibrary("jawt");
                jawtLoaded = true;
            } catch (Throwable error) {
                error.printStackTrace();
                jawtLoaded = false;
            }

            try {
                System.loadLibrary("lib/charles_win32");
                libraryLoaded = true;
            } catch (Throwable error) {
                error.printStackTrace();
                libraryLoaded = false;
            }
        } else {
            // On other platforms both flags stay false, so every native path that checks them is
            // skipped.
            jawtLoaded = false;
            libraryLoaded = false;
        }

    }
}
