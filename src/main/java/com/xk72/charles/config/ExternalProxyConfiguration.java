/*
 * Stores one upstream proxy setting per protocol key in a map, along with a shared bypass list and
 * an overall enabled flag. Readers get settings through getConfiguration, which creates and stores
 * a blank entry for an unknown protocol. Editors can take an editable copy with
 * ExternalProxySettings.getMutable and store it back with setConfiguration. Only the enabled flag
 * fires a property event.
 */
package com.xk72.charles.config;

import com.xk72.proxy.MutableProxySettings;
import com.xk72.proxy.ProxySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upstream proxies by protocol ("http", "https", "socks") and the hosts that bypass them.
 */
public class ExternalProxyConfiguration extends AbstractConfiguration {
    private boolean enabled;
    private List bypassDomains = new ArrayList();
    private Map configurations = new HashMap();

    public void init() {
        super.init();
        if (configurations == null) {
            configurations = new HashMap();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        firePropertyChange("enabled", old, enabled);
    }

    public List getBypassDomains() {
        return bypassDomains;
    }

    public void setBypassDomains(List bypassDomains) {
        this.bypassDomains = bypassDomains;
    }

    /**
     * The settings for a protocol; a protocol never configured gets empty, inactive settings.
     */
    public ProxySettings getConfiguration(String protocol) {
        // Asking for "socks" before it is configured puts a new ExternalProxySettings under that
        // key. The same object then comes back on later calls and is kept in the map with the
        // rest, so this getter changes the map.
        ProxySettings settings = (ProxySettings) configurations.get(protocol);
        if (settings == null) {
            settings = new ExternalProxySettings();
            configurations.put(protocol, settings);
        }
        return settings;
    }

    public void setConfiguration(String protocol, MutableProxySettings settings) {
        configurations.put(protocol, settings);
    }

    public Map getConfigurations() {
        return configurations;
    }

    public void setConfigurations(Map configurations) {
        this.configurations = configurations;
    }
}
