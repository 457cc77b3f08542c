/*
 * Base for filter tools whose only setting is an optional list of selected host locations, kept in
 * a SelectedHostsToolConfiguration. Subclasses supply the filter, the help text and the blurb, and
 * the settings panel is built from the name and blurb. When the tool is enabled and restricted to
 * selected locations, it applies only to events whose location matches one of those patterns;
 * otherwise it applies to every event. Each effective selection change refreshes the tool and
 * saves the configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;

public abstract class AbstractSimpleFilterTool extends AbstractFilterTool implements LocationSelectingTool {
	protected abstract String getHelp();

	protected abstract String getBlurb();

	public AbstractSimpleFilterTool(String s) {
		super(s);
	}

	public SettingsPanel getSettingsPanel() {
		return new AbstractSimpleFilterTool$MySettingsPanel(this, getName(), getBlurb());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	protected Configuration newConfiguration() {
		return new SelectedHostsToolConfiguration();
	}

	/**
	 * Even when the base check passes, the tool counts as inactive if it is restricted to selected
	 * locations but none of them is enabled.
	 */
	public boolean isActive() {
		if (!super.isActive())
			return false;
		SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
		if (!configuration.isToolEnabled() || !configuration.isUseSelectedLocations())
			return true;
		return configuration.getLocations().isAnyEnabled();
	}

	/**
	 * When the configuration reports no change, this returns false without updating or saving.
	 */
	public boolean selectLocation(Location location) {
		SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
		if (!configuration.selectLocation(location))
			return false;
		update();
		ctx.saveConfig();
		return true;
	}

	public boolean deselectLocation(Location location) {
		SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
		if (!configuration.deselectLocation(location))
			return false;
		update();
		ctx.saveConfig();
		return true;
	}

	public boolean isSelectedLocation(Location location) {
		SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
		if (CertificateMatcher.matches(location, configuration.getLocations().getLocationPatterns()))
			return true;
		return false;
	}

	/**
	 * The location patterns are consulted only when the tool is enabled and restricted to selected
	 * locations; every other combination lets the event through as active.
	 */
	protected boolean isActiveFor(ProxyEvent event) {
		SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) getConfiguration();
		if (!configuration.isToolEnabled() || !configuration.isUseSelectedLocations())
			return true;
		return CertificateMatcher.matches(event.toLocation(), configuration.getLocations().getLocationPatterns());
	}
}
