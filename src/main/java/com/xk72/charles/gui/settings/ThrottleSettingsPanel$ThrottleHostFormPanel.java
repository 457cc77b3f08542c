/*
 * Edits one throttled host as a form with a location picker and a throttle configuration panel.
 * setValue loads a host's location and throttle into the widgets. preSave checks that the throttle
 * fields can be built, and save writes the location and built setting back into the same host
 * object setValue received. setValue must therefore run before save, or save dereferences a null
 * value.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationPanel;

import java.awt.Component;

import javax.swing.JPanel;

class ThrottleSettingsPanel$ThrottleHostFormPanel extends AbstractSettingsFormPanel {
	private LocationPanel location;
	private ThrottleConfigurationPanel throttleConfigPanel;
	private ThrottlingConfiguration$ThrottleHost value;
		final ThrottleSettingsPanel settingsPanel;

	public ThrottleSettingsPanel$ThrottleHostFormPanel(ThrottleSettingsPanel panel, Component parent) {
		super("Edit Host", parent);
		settingsPanel = panel;

		setHelp(ctx.getBundle().getString("tools.Throttling.editor.help"));
		setLayout(FormUtils.createMigLayout(null, false, false));

		location = new LocationPanel(null, false);
		try {
			// The initial throttle fields are seeded from whatever the global configuration panel
			// currently holds; if those fields do not build (SettingsException), a default
			// ThrottleSetting is used instead.
			throttleConfigPanel = new ThrottleConfigurationPanel(panel, panel.globalConfig.buildSetting());
		} catch (SettingsException e) {
			throttleConfigPanel = new ThrottleConfigurationPanel(panel, new ThrottlingConfiguration$ThrottleSetting());
		}

		add(location.getPanel());

		JPanel configurationPanel = throttleConfigPanel.getPanel();
		configurationPanel.setBorder(FormUtils.createTitledBorder("Throttle Configuration"));
		this.add(configurationPanel);

		String blurb;
		// The blurb is added only when the bundle yields a non-null, non-empty string, spanning
		// the full row.
		if ((blurb = ctx.getBundle().getString("tools.Throttling.editor.blurb")) != null && blurb.length() > 0) {
			add(FormUtils.createBoldTextArea(blurb), "span,left,growx");
		}
	}

	public void setValue(ThrottlingConfiguration$ThrottleHost value) {
		this.value = value;

		location.setLocation(value.getLocation());
		throttleConfigPanel.applySetting(value.getThrottle());
	}

	public ThrottlingConfiguration$ThrottleHost getValue() {
		return value;
	}

	public boolean preSave() throws SettingsException {
		// The built setting is discarded; the call exists so invalid fields throw
		// SettingsException here and block the save before super.preSave runs.
		throttleConfigPanel.buildSetting();
		return super.preSave();
	}

	public boolean save() {
		value.setLocation(location.getLocation());
		try {
			// A SettingsException here is rethrown unchecked, since preSave has already validated
			// the same fields.
			value.setThrottle(throttleConfigPanel.buildSetting());
		} catch (SettingsException e) {
			throw new IllegalStateException("ThrottleSettingsPanel.ThrottleHostFormPanel throttleConfigPanel threw SettingsException");
		}
		return true;
	}

	/**
	 * Untyped overload; any object that is not a ThrottleHost fails the cast with
	 * ClassCastException.
	 */
	public void setValue(Object o) {
		setValue((ThrottlingConfiguration$ThrottleHost) o);
	}
}
