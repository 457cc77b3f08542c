/*
 * Tool that covers either every location or only the selected location patterns, applied through a
 * MirrorFilter. It also has a helper that turns URL paths into names usable as file names.
 * matchesLocation decides coverage, and escapePathName rewrites characters that are not allowed in
 * Windows file names.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.util.StringUtils;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;

public class MirrorTool extends AbstractFilterTool {

    private static int defaultOrder = 200;

    public MirrorTool() {
	super(CharlesContext.getInstance().getBundle()
		.getString("tools.Mirror.name"));
    }

    @Override
    public KeyStroke getAccelerator() {
	return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
    }

    @Override
    public SettingsPanel getSettingsPanel() {
	return new MirrorTool$MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
	return true;
    }

    @Override
    protected CharlesToolFilter newFilter() {
	return new MirrorFilter(this);
    }

    @Override
    protected Configuration newConfiguration() {
	return new MirrorTool$MirrorConfiguration();
    }

    protected final boolean matchesLocation(Location location) {
	SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
	// When selected locations are turned off, every location matches.
	if (configuration.isUseSelectedLocations()) {
	    return CertificateMatcher.matches(location, configuration.getLocations().getLocationPatterns());
	}
	return true;
    }

    /**
     * Each listed character becomes a percent escape; for example, a?b:c becomes a%3fb%3ac. The
     * slash becomes File.separator when useFileSeparator is true, and %2f otherwise, so a/b gives
     * a%2fb. Backslashes are escaped before slashes are converted, so separators added at the end
     * stay intact. Percent signs already in the path are left unchanged.
     */
    public static String escapePathName(String path, boolean useFileSeparator) {
	path = StringUtils.replaceAll(path, "?", "%3f");
	path = StringUtils.replaceAll(path, "\\", "%5c");
	path = StringUtils.replaceAll(path, ":", "%3a");
	path = StringUtils.replaceAll(path, "*", "%2a");
	path = StringUtils.replaceAll(path, "\"", "%22");
	path = StringUtils.replaceAll(path, "<", "%3c");
	path = StringUtils.replaceAll(path, ">", "%3e");
	path = StringUtils.replaceAll(path, "|", "%7c");
	if (useFileSeparator) {
	    return StringUtils.replaceAll(path, "/", File.separator);
	} else {
	    return StringUtils.replaceAll(path, "/", "%2f");
	}
    }

}
