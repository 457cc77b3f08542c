/*
 * On construction sets the divider from the integer stored under its key, or from the default when
 * none is stored or no configuration exists. It then listens to its own divider location and
 * writes each positive new location back under the same key.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Split pane that remembers its divider location under a key, in the user interface
 * configuration.
 */
public class MemoryJSplitPane extends JSplitPane implements PropertyChangeListener {
    private String key;

    public MemoryJSplitPane(int orientation, String key, int defaultDivider) {
        super(orientation);
        this.key = key;
        UserInterfaceConfiguration config = getConfiguration();
        setDividerLocation(config != null ? config.getIntProperty(key, defaultDivider) : defaultDivider);
        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        UserInterfaceConfiguration config = getConfiguration();
        // Locations of 0 or less are not stored, so a collapsed or unplaced divider does not
        // overwrite the saved value.
        if (config != null && getDividerLocation() > 0) {
            config.setIntProperty(key, getDividerLocation());
        }
    }

    private static UserInterfaceConfiguration getConfiguration() {
        // Returns null while the context or its configuration is absent, so the pane falls back to
        // the default and stores nothing.
        CharlesContext ctx = CharlesContext.getInstance();
        if (ctx == null || ctx.getConfiguration() == null) {
            return null;
        }
        return ctx.getConfiguration().getUserInterfaceConfiguration();
    }
}
