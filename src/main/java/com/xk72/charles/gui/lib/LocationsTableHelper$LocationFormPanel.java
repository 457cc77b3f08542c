/*
 * Form panel for editing one LocationMatch in a settings editor. setValue loads the match into a
 * LocationPanel, preSave checks the typed protocol, host and port for disallowed characters, and
 * save replaces the held value with a new match built from the panel. setValue must be called
 * before save, because save reads the enabled flag from the previous value.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.awt.Component;

public class LocationsTableHelper$LocationFormPanel extends AbstractSettingsFormPanel {

    private LocationPanel helper;
    private LocationMatch location;
    /**
     * These characters are placed inside a regex character class, so a field fails if it contains
     * any one of them.
     */
    private static final String INVALID_CHARS = ":;,!@#$%^&()+=|{}<>/\\\\'\"";

    public LocationsTableHelper$LocationFormPanel(Component parent) {
        this(parent, true, true);
    }

    public LocationsTableHelper$LocationFormPanel(Component parent, boolean protocolEditable, boolean portEditable) {
        super("Edit Location", parent);
        setHelp(CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.editor.help"));

        // root layout
        setLayout(FormUtils.createMigLayout(null, false, false));

        helper = new LocationPanel(null, protocolEditable, portEditable);
        add(helper.getPanel());

        String blurb = CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.editor.blurb");
        // The bold blurb row is added only when the bundle text is non-empty.
        if (blurb != null && blurb.length() > 0) {
            add(FormUtils.createBoldTextArea(blurb), "span,left,growx");
        }
    }

    public void setValue(LocationMatch location) {
        this.location = location;
        helper.setLocation(location.getLocation());
    }

    public LocationMatch getValue() {
        return location;
    }

    private static void validateLocation(Location location) throws SettingsException {
        if (location.getProtocol() != null) {
            if (location.getProtocol().matches(".*[" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The protocol contains invalid characters.");
            }
        }
        if (location.getHost() != null) {
            if (location.getHost().matches(".*[" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The host name contains invalid characters.");
            }
        }
        if (location.getPort() != null) {
            if (location.getPort().matches(".*[a-zA-Z" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The port contains invalid characters.");
            }
        }
    }

    public boolean preSave() throws SettingsException {
        Location location = helper.getLocation();
        // Null fields are skipped. E.g. a host typed as host:80 fails on the ':'. The port also
        // rejects letters, so 80a fails while 8080 passes.
        if (location.getProtocol() != null) {
            if (location.getProtocol().matches(".*[" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The protocol contains invalid characters.");
            }
        }
        if (location.getHost() != null) {
            if (location.getHost().matches(".*[" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The host name contains invalid characters.");
            }
        }
        if (location.getPort() != null) {
            if (location.getPort().matches(".*[a-zA-Z" + INVALID_CHARS + "].*")) {
                throw new SettingsException("The port contains invalid characters.");
            }
        }
        return super.preSave();
    }

    public boolean save() {
        // The enabled flag carries over from the match given to setValue, and getValue then
        // returns this new object rather than the original.
        location = new DefaultLocationMatch(helper.getLocation(), location.isEnabled());
        return true;
    }

    /**
     * Untyped entry point that casts to LocationMatch, so any other type throws
     * ClassCastException.
     */
    public void setValue(Object o) {
        setValue((LocationMatch) o);
    }
}
