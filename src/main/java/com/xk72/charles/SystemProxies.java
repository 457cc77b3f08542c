package com.xk72.charles;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;
import com.xk72.charles.win32.Win32ProxyManager;

import java.io.File;
import java.io.IOException;

/**
 * Sets the proxy into the system and browsers, and puts their own settings back.
 * Each integration uses the HTTP port, the SOCKS port or both, as its settings say; enabling fails
 * (returns false) when a port it needs is not bound.
 */
public final class SystemProxies {
    private SystemProxies() {
    }

    /**
     * Puts back the proxy settings the program replaced.
     */
    public static void restore() {
        // Every integration is restored, not only those enabled at startup; only Mac OS X is
        // checked for availability first.
        Win32ProxyManager.restoreProxy();
        if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
            MacOSXIntegrationFactory.getInstance().restoreProxies();
        }
        FirefoxProxy.restoreProxy();
    }

    /**
     * Applies the proxy to each integration set to be enabled at startup.
     */
    public static void applyProxies() {
        ProxyConfiguration config = getProxyConfiguration();
        // The results of the enable calls are dropped, so a failure here goes unreported.
        if (config.getWindowsConfiguration().isEnableAtStartup()) {
            applyWindowsProxy();
        }
        if (config.getMacOSXConfiguration().isEnableAtStartup()) {
            applyMacOSXProxy();
        }
        if (config.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
            // Firefox errors at startup are not shown to the user.
            applyFirefoxProxy(false);
        }
    }

    public static void applyWindowsProxy() {
        enableWindowsProxy();
    }

    public static void applyMacOSXProxy() {
        enableMacOSXProxy();
    }

    public static void applyFirefoxProxy(boolean reportErrors) {
        enableFirefoxProxy(reportErrors);
    }

    public static boolean enableWindowsProxy() {
        if (!Win32ProxyManager.isAvailable()) {
            return false;
        }
        int[] ports = getPorts(getProxyConfiguration().getWindowsConfiguration());
        if (ports == null) {
            return false;
        }
        // ports[0] is the HTTP port and ports[1] the SOCKS port; either is -1 when the integration
        // does not use it.
        Win32ProxyManager.enableProxy(ports[0], ports[1], getProxyConfiguration().getBypassDomains());
        return true;
    }

    public static boolean enableMacOSXProxy() {
        if (!MacOSXIntegrationFactory.isMacOSXAvailable()) {
            return false;
        }
        int[] ports = getPorts(getProxyConfiguration().getMacOSXConfiguration());
        if (ports == null) {
            return false;
        }
        MacOSXIntegrationFactory.getInstance().enableProxies(ports[0], ports[1], getProxyConfiguration().getBypassDomains());
        return true;
    }

    /**
     * With reportErrors, a missing profile or a failure to write it is shown to the user.
     */
    public static boolean enableFirefoxProxy(boolean reportErrors) {
        // Firefox has no platform check, so only the ports and the profile decide the outcome.
        int[] ports = getPorts(getProxyConfiguration().getMozillaFirefoxConfiguration());
        if (ports == null) {
            return false;
        }
        // From here on the result is always true, even with no profile or a failed write; false
        // only means a needed port is unbound.
        File profile = FirefoxProxy.getProfile();
        if (profile == null || !profile.isDirectory()) {
            if (reportErrors) {
                CharlesContext.getInstance().error("No Mozilla Firefox profile was found. Please choose one in the Proxy Settings.");
            }
            return true;
        }
        try {
            FirefoxProxy.enableProxy(profile, ports[0], ports[1], getProxyConfiguration().getBypassDomains());
        } catch (IOException e) {
            if (reportErrors) {
                CharlesContext.getInstance().error("Failed to set the Mozilla Firefox proxy: " + e.getMessage());
            }
        }
        return true;
    }

    private static ProxyConfiguration getProxyConfiguration() {
        // Read afresh on each call, so a replaced configuration is used by the next enable.
        return CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
    }

    /**
     * The HTTP and SOCKS ports the integration uses, -1 for one it does not use; null when one it
     * uses is not bound.
     */
    private static int[] getPorts(ProxyConfiguration$IntegrationConfiguration config) {
        ProxyManager proxyManager = CharlesContext.getInstance().getProxyManager();
        // Example: HTTP used and bound on 8888, SOCKS not used, gives {8888, -1}.
        int httpPort = config.isUseHTTP() ? proxyManager.getHttpPort() : -1;
        int socksPort = config.isUseSOCKS() ? proxyManager.getSocksPort() : -1;
        // A -1 from the proxy manager marks an unbound server; for example, SOCKS used but unbound
        // gives null.
        if ((config.isUseHTTP() && httpPort == -1) || (config.isUseSOCKS() && socksPort == -1)) {
            return null;
        }
        return new int[]{httpPort, socksPort};
    }
}
