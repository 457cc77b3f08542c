/*
 * Holds the settings of the built-in HTTP and SOCKS servers, the SSL proxying rules, the hosts
 * that bypass the proxy, and one integration setting each for Windows, Mac OS X and Mozilla
 * Firefox. Everything starts with usable defaults, and init() replaces any list or nested object
 * that is null. Only the three SOCKS transparent proxying setters fire property events; the
 * others, including the port and SSL setters, change their fields silently. SystemProxies reads
 * the integration settings and bypass domains from here.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy's own ports and modes, SSL proxying, and how it is set into the system and browsers.
 */
public class ProxyConfiguration extends AbstractConfiguration {
    /**
     * The two listening ports default to 8888 for HTTP and 8889 for SOCKS, and enableSOCKSProxy
     * starts false.
     */
    private int port = 8888;
    private int SOCKSPort = 8889;
    private boolean dynamicHTTPPort;
    private boolean dynamicSOCKSPort;
    private boolean enableSOCKSProxy;
    private boolean transparentProxy;
    private boolean enableSOCKSTransparentHTTPProxying = true;
    private boolean defaultSOCKSTransparentHTTPProxyPorts = true;
    private int[] socksTransparentHTTPProxyPorts = new int[] { 80, 443, 8080, 8443 };
    private boolean decryptSSL;
    private LocationPatternConfiguration SSLLocations = new LocationPatternConfiguration();
    private String SSLCACertificatePath;
    private List bypassDomains = new ArrayList();
    private String firefoxProfilePath;
    /**
     * Each of the three integrations starts with useHTTP true, useSOCKS false and enableAtStartup
     * false. By default each uses only the HTTP port, and applyProxies enables none of them.
     */
    private ProxyConfiguration$IntegrationConfiguration windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    private ProxyConfiguration$IntegrationConfiguration macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    private ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();

    public void init() {
        super.init();
        if (SSLLocations == null) {
            SSLLocations = new LocationPatternConfiguration();
        }
        // Runs even on a list that was just created; on a loaded list it removes null rows before
        // anything reads them.
        SSLLocations.init();
        if (bypassDomains == null) {
            bypassDomains = new ArrayList();
        }
        if (windowsConfiguration == null) {
            windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
        }
        if (macOSXConfiguration == null) {
            macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
        }
        if (mozillaFirefoxConfiguration == null) {
            mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSOCKSPort() {
        return SOCKSPort;
    }

    public void setSOCKSPort(int SOCKSPort) {
        this.SOCKSPort = SOCKSPort;
    }

    public boolean isDynamicHTTPPort() {
        return dynamicHTTPPort;
    }

    public void setDynamicHTTPPort(boolean dynamicHTTPPort) {
        this.dynamicHTTPPort = dynamicHTTPPort;
    }

    public boolean isDynamicSOCKSPort() {
        return dynamicSOCKSPort;
    }

    public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) {
        this.dynamicSOCKSPort = dynamicSOCKSPort;
    }

    public boolean isEnableSOCKSProxy() {
        return enableSOCKSProxy;
    }

    public void setEnableSOCKSProxy(boolean enableSOCKSProxy) {
        this.enableSOCKSProxy = enableSOCKSProxy;
    }

    public boolean isTransparentProxy() {
        return transparentProxy;
    }

    public void setTransparentProxy(boolean transparentProxy) {
        this.transparentProxy = transparentProxy;
    }

    public boolean isEnableSOCKSTransparentHTTPProxying() {
        return enableSOCKSTransparentHTTPProxying;
    }

    public void setEnableSOCKSTransparentHTTPProxying(boolean enableSOCKSTransparentHTTPProxying) {
        boolean old = this.enableSOCKSTransparentHTTPProxying;
        this.enableSOCKSTransparentHTTPProxying = enableSOCKSTransparentHTTPProxying;
        // The values are boxed to use the Object overload. Equal old and new Booleans fire
        // nothing, so calling this with the current value is silent.
        firePropertyChange("enableSOCKSTransparentHTTPProxying", Boolean.valueOf(old), Boolean.valueOf(enableSOCKSTransparentHTTPProxying));
    }

    public boolean isDefaultSOCKSTransparentHTTPProxyPorts() {
        return defaultSOCKSTransparentHTTPProxyPorts;
    }

    public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean defaultSOCKSTransparentHTTPProxyPorts) {
        boolean old = this.defaultSOCKSTransparentHTTPProxyPorts;
        this.defaultSOCKSTransparentHTTPProxyPorts = defaultSOCKSTransparentHTTPProxyPorts;
        firePropertyChange("defaultSOCKSTransparentHTTPProxyPorts", Boolean.valueOf(old), Boolean.valueOf(defaultSOCKSTransparentHTTPProxyPorts));
    }

    /**
     * Returns the stored array itself, so changing an element through it fires no event.
     */
    public int[] getSocksTransparentHTTPProxyPorts() {
        return socksTransparentHTTPProxyPorts;
    }

    public void setSocksTransparentHTTPProxyPorts(int[] socksTransparentHTTPProxyPorts) {
        int[] old = this.socksTransparentHTTPProxyPorts;
        this.socksTransparentHTTPProxyPorts = socksTransparentHTTPProxyPorts;
        // Arrays compare by identity, so any new array fires an event even if it holds the same
        // numbers, while passing back the array already stored fires nothing.
        firePropertyChange("socksTransparentHTTPProxyPorts", old, socksTransparentHTTPProxyPorts);
    }

    public boolean isDecryptSSL() {
        return decryptSSL;
    }

    public void setDecryptSSL(boolean decryptSSL) {
        this.decryptSSL = decryptSSL;
    }

    /**
     * The returned object is the stored one. An editor can work on a deepClone() instead and store
     * it back with setSSLLocations, leaving this one untouched until then.
     */
    public LocationPatternConfiguration getSSLLocations() {
        return SSLLocations;
    }

    public void setSSLLocations(LocationPatternConfiguration SSLLocations) {
        this.SSLLocations = SSLLocations;
    }

    public String getSSLCACertificatePath() {
        return SSLCACertificatePath;
    }

    public void setSSLCACertificatePath(String SSLCACertificatePath) {
        this.SSLCACertificatePath = SSLCACertificatePath;
    }

    /**
     * SystemProxies passes this list as it is to the Windows, Mac OS X and Firefox integrations
     * each time one of them is enabled.
     */
    public List getBypassDomains() {
        return bypassDomains;
    }

    public void setBypassDomains(List bypassDomains) {
        this.bypassDomains = bypassDomains;
    }

    public String getFirefoxProfilePath() {
        return firefoxProfilePath;
    }

    public void setFirefoxProfilePath(String firefoxProfilePath) {
        this.firefoxProfilePath = firefoxProfilePath;
    }

    /**
     * SystemProxies reads useHTTP and useSOCKS from this to choose which bound ports to hand the
     * Windows integration, and reads enableAtStartup to decide whether applyProxies enables it.
     */
    public ProxyConfiguration$IntegrationConfiguration getWindowsConfiguration() {
        return windowsConfiguration;
    }

    public void setWindowsConfiguration(ProxyConfiguration$IntegrationConfiguration windowsConfiguration) {
        this.windowsConfiguration = windowsConfiguration;
    }

    public ProxyConfiguration$IntegrationConfiguration getMacOSXConfiguration() {
        return macOSXConfiguration;
    }

    public void setMacOSXConfiguration(ProxyConfiguration$IntegrationConfiguration macOSXConfiguration) {
        this.macOSXConfiguration = macOSXConfiguration;
    }

    public ProxyConfiguration$IntegrationConfiguration getMozillaFirefoxConfiguration() {
        return mozillaFirefoxConfiguration;
    }

    public void setMozillaFirefoxConfiguration(ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration) {
        this.mozillaFirefoxConfiguration = mozillaFirefoxConfiguration;
    }
}
