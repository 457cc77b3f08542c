/*
 * Filter tool backed by BlacklistFilter and configured by a BlacklistConfiguration holding a list
 * of location patterns. The settings panel edits that list, and other code can add or remove a
 * single location; each effective change refreshes the tool and saves the configuration. The tool
 * counts as active only when the base check passes and at least one pattern is enabled.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BlacklistTool extends AbstractFilterTool implements LocationSelectingTool {

	public BlacklistTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Blacklist.name"));
	}

	public KeyStroke getAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_MASK
				| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	public SettingsPanel getSettingsPanel() {
		return new BlacklistTool$MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	protected Configuration newConfiguration() {
		return new BlacklistTool$BlacklistConfiguration();
	}

	/**
	 * Unlike AbstractSimpleFilterTool, there is no switch for using selected locations. An enabled
	 * tool whose pattern list is empty or fully disabled reports inactive.
	 */
	public boolean isActive() {
		if (!super.isActive())
			return false;
		BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration) getConfiguration();
		return configuration.getLocations().isAnyEnabled();
	}

	protected CharlesToolFilter newFilter() {
		return new BlacklistFilter(this);
	}

	/**
	 * When the configuration reports no change, this returns false and skips both update and the
	 * save.
	 */
	public boolean selectLocation(Location location) {
		BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration) getConfiguration();
		if (!configuration.selectLocation(location))
			return false;
		update();
		ctx.saveConfig();
		return true;
	}

	public boolean deselectLocation(Location location) {
		BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration) getConfiguration();
		if (!configuration.deselectLocation(location))
			return false;
		update();
		ctx.saveConfig();
		return true;
	}

	/**
	 * The location is matched against the patterns by CertificateMatcher, not looked up by
	 * equality with a stored entry.
	 */
	public boolean isSelectedLocation(Location location) {
		BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration) getConfiguration();
		if (CertificateMatcher.matches(location, configuration.getLocations().getLocationPatterns()))
			return true;
		return false;
	}

	private static int defaultLimit = 60;
}
