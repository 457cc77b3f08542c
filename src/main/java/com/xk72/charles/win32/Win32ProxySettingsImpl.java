package com.xk72.charles.win32;

import java.util.List;

/**
 * Native access to the WinINet proxy settings of the LAN (a null connection name) and of each
 * dial-up connection. Implemented in the charles_win32 library, which Win32NativeSupport loads on
 * Windows only.
 */
public class Win32ProxySettingsImpl {
    /**
     * Calling any of these before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native boolean setWin32Proxy(String connection, Win32ProxySettings settings);

    public static native Win32ProxySettings getWin32Proxy(String connection);

    public static native List getWin32Connections();
}
