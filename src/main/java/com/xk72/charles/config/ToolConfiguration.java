/*
 * Maps string keys to nested configurations; init initialises each stored configuration and drops
 * any value that is not one.
 */
package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each tool's configuration, kept under the tool's key.
 */
public class ToolConfiguration extends AbstractConfiguration {
    private Map configs = new HashMap();

    public void init() {
        super.init();
        if (configs == null) {
            configs = new HashMap();
        }
        for (Iterator i = configs.values().iterator(); i.hasNext();) {
            Object config = i.next();
            if (config instanceof Configuration) {
                ((Configuration) config).init();
            } else {
                // Removing through the iterator, not the map, keeps the loop valid while entries
                // are dropped.
                i.remove();
            }
        }
    }

    public Configuration getConfig(String key) {
        // Returns null for an unknown key; a value that is not a Configuration, set through
        // setConfigs and not yet removed by init, makes this cast throw ClassCastException.
        return (Configuration) configs.get(key);
    }

    public void setConfig(String key, Configuration config) {
        configs.put(key, config);
    }

    public Map getConfigs() {
        return configs;
    }

    public void setConfigs(Map configs) {
        this.configs = configs;
    }
}
