package com.xk72.charles.nativesupport;

/**
 * Tells which operating system the program runs on, for the parts that have a Windows way of doing
 * things (the native library, netstat) and a Unix way (lsof).
 */
public final class NativeSupport {

    private NativeSupport() {
    }

    public static boolean isWindows() {
        // The empty default keeps a missing os.name from throwing, and such a system counts as not
        // Windows.
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /**
     * Whether the Windows native support applies here.
     */
    public static boolean isSupported() {
        return isWindows();
    }
}
