/*
 * Native declarations that read and write the WinHTTP proxy setting as Win32ProxySettings and list
 * connections.
 */
package com.xk72.charles.win32;

import java.util.List;

public class Win32WinHttpProxySettingsImpl {
    public static native boolean setWin32Proxy(Win32ProxySettings settings);

    public static native Win32ProxySettings getWin32Proxy();

    public static native List getWin32Connections();
}
