/*
 * Points the Windows proxy settings at local ports and later puts the earlier settings back.
 * enableProxy builds one Win32ProxySettings and applies it to the default connection, each listed
 * connection and WinHTTP, saving each current setting into savedSettings first. restoreProxy
 * writes those backups back and empties the map. All state is static and shared, and both calls
 * fire an "enabled" property change to the listeners.
 */
package com.xk72.charles.win32;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Win32ProxyManager {
    /**
     * Keyed by connection name, with null for the default connection and WINHTTP_KEY for WinHTTP.
     * HashMap allows the null key.
     */
    private static Map savedSettings = new HashMap();
    private static boolean enabled = false;
    private static PropertyChangeSupport propertyChangeSupport;
    private static final Class ownerClass;

    public static synchronized void addListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    private static synchronized void addListenerForProperty(String string, PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(string, propertyChangeListener);
    }

    public static boolean isAvailable() {
        return Win32NativeSupport.isLibraryLoaded();
    }

    /**
     * Only the first backup per key is kept, so a second enableProxy does not replace the saved
     * setting with the proxy it set itself.
     */
    private static void backupProxy(String connection) {
        if (!hasBackup(connection)) {
            savedSettings.put(connection, Win32ProxySettingsImpl.getWin32Proxy(connection));
        }

    }

    private static boolean hasBackup(String connection) {
        return savedSettings.containsKey(connection);
    }

    private static void saveBackup(String connection) {
        savedSettings.put(connection, Win32ProxySettingsImpl.getWin32Proxy(connection));
    }

    private static final String WINHTTP_KEY = "Charles.WinHttp";

    private static void backupWinHttpProxy() {
        if (!hasBackup(WINHTTP_KEY)) {
            savedSettings.put(WINHTTP_KEY, Win32WinHttpProxySettingsImpl.getWin32Proxy());
        }
    }

    private static void forceSaveWinHttpBackup() {
        savedSettings.put(WINHTTP_KEY, Win32WinHttpProxySettingsImpl.getWin32Proxy());
    }

    public static void enableProxy(int httpPort, int socksPort, List bypassList) {
        if (Win32NativeSupport.isLibraryLoaded()) {
            Win32ProxySettings settings;
            (settings = new Win32ProxySettings()).setFlags(3);
            if (httpPort == -1 || socksPort == -1) {
                if (httpPort != -1) {
                    settings.setProxyServer("http=127.0.0.1:" + httpPort + "; " + "https" + "=127.0.0.1:" + httpPort);
                } else if (socksPort != -1) {
                    settings.setProxyServer("socks=127.0.0.1:" + socksPort);
                } else {
                    settings.setProxyServer("");
                }
            } else {
                settings.setProxyServer("http=127.0.0.1:" + httpPort + "; " + "https" + "=127.0.0.1:" + httpPort + "; " + "socks" + "=127.0.0.1:" + socksPort);
            }

            settings.setProxyBypass(joinBypassList(bypassList));
            List connections = Win32ProxySettingsImpl.getWin32Connections();

            try {
                // A null connection name stands for the default (LAN) settings.
                String defaultConnection;
                backupProxy(defaultConnection = null);
                Win32ProxySettingsImpl.setWin32Proxy(defaultConnection, settings);

                String connection;
                // The loop body backs up each connection before the update clause writes the new
                // setting to it.
                for (Iterator iterator = connections.iterator(); iterator.hasNext(); Win32ProxySettingsImpl.setWin32Proxy(connection, settings)) {
                    backupProxy(connection = (String) iterator.next());
                }

                if (!hasBackup(WINHTTP_KEY)) {
                    savedSettings.put(WINHTTP_KEY, Win32WinHttpProxySettingsImpl.getWin32Proxy());
                }

                Win32WinHttpProxySettingsImpl.setWin32Proxy(settings);
                // enabled turns true only after every write succeeds. If an exception interrupts,
                // the backups already taken stay in the map and are reused by a later enableProxy.
                enabled = true;
                propertyChangeSupport.firePropertyChange("enabled", false, true);
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Joins the entries with single spaces, trimming the trailing one: ["localhost", "*.local"]
     * gives "localhost *.local". A null or empty list gives "".
     */
    private static String joinBypassList(List bypassList) {
        if (bypassList != null && !bypassList.isEmpty()) {
            StringBuffer separators = new StringBuffer();

            for (int i = 0; i < bypassList.size(); ++i) {
                separators.append((String) bypassList.get(i));
                separators.append(' ');
            }

            return separators.substring(0, separators.length() - 1);
        } else {
            return "";
        }
    }

    public static void restoreProxy() {
        // Runs only after a successful enableProxy has set enabled.
        if (Win32NativeSupport.isLibraryLoaded() && savedSettings != null && enabled) {
            try {
                String defaultConnection;
                restoreProxyFor(defaultConnection = null);

                String connection;
                // Restores the connections listed now. A listed connection with no backup is
                // skipped by restoreProxyFor returning false.
                for (Iterator iterator = Win32ProxySettingsImpl.getWin32Connections().iterator(); iterator.hasNext(); restoreProxyFor(connection)) {
                    connection = (String) iterator.next();
                }

                Win32ProxySettings watchObject;
                if ((watchObject = (Win32ProxySettings) savedSettings.get(WINHTTP_KEY)) != null) {
                    Win32ProxySettings wh2;
                    // When the current WinHTTP setting has the same flags and server as the
                    // backup, the backup's flags become 1, so only direct access is written
                    // instead.
                    if ((wh2 = Win32WinHttpProxySettingsImpl.getWin32Proxy()).getFlags() == watchObject.getFlags() && wh2.getProxyServer() != null && watchObject.getProxyServer() != null && wh2.getProxyServer().equals(watchObject.getProxyServer())) {
                        watchObject.setFlags(1);
                        System.out.println("Restore proxy settings for WinHTTP are same as active: Clearing proxy settings instead.");
                    }

                    Win32WinHttpProxySettingsImpl.setWin32Proxy(watchObject);
                }

                // Backups are cleared after restoring, so a later enable reads the system again
                // rather than keeping these saved values.
                savedSettings.clear();
                enabled = false;
                propertyChangeSupport.firePropertyChange("enabled", true, false);
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Returns the native setter's result, or false when this connection has no backup.
     */
    private static boolean restoreProxyFor(String connection) {
        Win32ProxySettings watchObject;
        if ((watchObject = (Win32ProxySettings) savedSettings.get(connection)) != null) {
            Win32ProxySettings active;
            if ((active = Win32ProxySettingsImpl.getWin32Proxy(connection)).getFlags() == watchObject.getFlags() && active.getProxyServer() != null && watchObject.getProxyServer() != null && active.getProxyServer().equals(watchObject.getProxyServer())) {
                // Changes the stored backup itself to direct-only.
                watchObject.setFlags(1);
                System.out.println("Restore proxy settings for " + connection + " are same as active: " + "Clearing proxy settings instead.");
            }

            return Win32ProxySettingsImpl.setWin32Proxy(connection, watchObject);
        } else {
            return false;
        }
    }

    /**
     * Applies the same comparison as restoreProxyFor to the WINHTTP_KEY backup.
     */
    private static boolean restoreWinHttpProxy() {
        Win32ProxySettings watchObject;
        if ((watchObject = (Win32ProxySettings) savedSettings.get(WINHTTP_KEY)) != null) {
            Win32ProxySettings wh2;
            if ((wh2 = Win32WinHttpProxySettingsImpl.getWin32Proxy()).getFlags() == watchObject.getFlags() && wh2.getProxyServer() != null && watchObject.getProxyServer() != null && wh2.getProxyServer().equals(watchObject.getProxyServer())) {
                watchObject.setFlags(1);
                System.out.println("Restore proxy settings for WinHTTP are same as active: Clearing proxy settings instead.");
            }

            return Win32WinHttpProxySettingsImpl.setWin32Proxy(watchObject);
        } else {
            return false;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    static {
        // The class object serves as the source bean for property change events.
        ownerClass = new Win32ProxyManager[0].getClass().getComponentType();
        propertyChangeSupport = new PropertyChangeSupport(ownerClass);
    }
}
