/*
 * Sets a window's icon from "charles.ico" through a native call, but only when both native
 * libraries loaded.
 */
package com.xk72.charles.win32;

import java.awt.Window;

public class Win32IconUtils {
    public static native void setIconX(Window window, String string);

    public static boolean setWindowIcon(Window window) {
        if (Win32NativeSupport.isLibraryLoaded() && Win32NativeSupport.isJawtLoaded()) {
            try {
                setIconX(window, "charles.ico");
            } catch (Throwable ignored) {
            }

            // Returns true whenever the native call was attempted, even if it threw.
            return true;
        } else {
            return false;
        }
    }
}
