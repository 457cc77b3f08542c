/*
 * Settings panel for throttling, combining an enable/selected-hosts mode panel, a global throttle
 * form and an editable host table. The constructor loads everything from ThrottlingConfiguration
 * and keeps a working copy of the custom presets that the preset add and remove actions change.
 * preSave validates the global form; save then stores the global setting, selected-hosts flag,
 * host rows and presets, refreshes the proxy's throttling and sets whether throttling is on.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.tools.gui.ToolModePanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ThrottleSettingsPanel extends SettingsPanel {
	private ToolModePanel modePanel;

	/**
	 * Working copy of the custom presets, changed by the add/remove preset actions and written
	 * back only in save.
	 */
	List customPresets; // List<ThrottlePreset>
	ThrottleConfigurationPanel globalConfig;

	private ThrottleSettingsPanel$ThrottleHostTableModel tableModel;

	public ThrottleSettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Throttling.name"));
		ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();

		// Copied so presets added or removed before cancelling never reach the configuration.
		customPresets = new ArrayList(config.getCustomPresets());

		setLayout(FormUtils.createWideLayout());
		modePanel = new ToolModePanel(getTitle(), 2, "hosts");
		modePanel.setEnabled(ctx.getProxyManager().isThrottling());
		modePanel.setSelectedHosts(config.isSelectedHosts());
		add(modePanel.getComponent());

		globalConfig = new ThrottleConfigurationPanel(this, null);
		globalConfig.applySetting(config.getGlobalThrottleSetting());
		JPanel globalConfigPanel = globalConfig.getPanel();
		globalConfigPanel.setBorder(FormUtils.createTitledBorder("Global Throttle Configuration"));
		modePanel.tether(globalConfigPanel, false);
		add(globalConfigPanel);

		// The table model clones the configured hosts, so edits apply only when save replaces the
		// host list.
		tableModel = new ThrottleSettingsPanel$ThrottleHostTableModel(this, config.getHosts().getList());
		AddRemoveTableHelper helper = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel),
		    new ThrottleTableConfigurer(this));
		helper.setEditor(new ThrottleSettingsPanel$ThrottleHostFormPanel(this, this));
		helper.setTitle("Hosts");
		helper.setRowHeight(100);
		modePanel.tether(helper);
		add(helper.getPanel());
	}

	/**
	 * Permanent presets are checked before custom ones and the first contentEquals match wins, so
	 * a custom preset identical to a permanent one is never returned; null or no match returns
	 * null.
	 */
	private ThrottlingConfiguration$ThrottlePreset findPreset(ThrottlingConfiguration$ThrottleSetting setting) {
		if (setting == null) {
			return null;
		}
		ThrottlingConfiguration$PermanentThrottlePreset[] predefined = ThrottlingConfiguration.PERMANENT_PRESETS;
		for (int i = 0; i < predefined.length; i++) {
			ThrottlingConfiguration$PermanentThrottlePreset aPredefined = predefined[i];
			if (aPredefined.contentEquals(setting)) {
				return aPredefined;
			}
		}
		for (int i = 0; i < customPresets.size(); i++) {
			ThrottlingConfiguration$ThrottlePreset aPredefined = (ThrottlingConfiguration$ThrottlePreset)customPresets.get(i);
			if (aPredefined.contentEquals(setting)) {
				return aPredefined;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		new ThrottleSettingsPanel().test();
	}

	/**
	 * Drops a trailing ".0" from whole numbers: 56.0 gives "56", 0.5 gives "0.5"; 3e9 clamps to
	 * Integer.MAX_VALUE on the int cast, fails the comparison and prints as "3.0E9".
	 */
	private static String formatNumber(double n) {
		if (n == ((int)n)) {
			return "" + ((int)n);
		}
		return "" + n;
	}

	public boolean preSave() throws SettingsException {
		globalConfig.buildSetting();
		return super.preSave();
	}

	public boolean save() {
		ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();
		try {
			// Relies on preSave having already built this setting; a failure here becomes an
			// unchecked exception.
			config.configure(globalConfig.buildSetting());
		} catch (SettingsException e) {
			throw new IllegalStateException("ThrottleConfigurationPanel.getAsPreset through SettingsException");
		}
		config.setSelectedHosts(modePanel.isSelectedHosts());
		// Replaces the configured hosts with the table's rows, which are the clones edited in this
		// dialog.
		config.getHosts().setList(tableModel.getRows());
		// Refresh runs after the global setting, selected-hosts flag and host list are stored.
		ctx.getProxyManager().refreshThrottling();
		config.setCustomPresets(customPresets);
		ctx.getProxyManager().setThrottling(modePanel.isEnabled());
		return true;
	}

	/**
	 * Static helpers letting other classes reach the private methods; the panel argument is not
	 * used by this one.
	 */
	static String access$400(ThrottleSettingsPanel panel, double n) {
		return formatNumber(n);
	}

	static ThrottlingConfiguration$ThrottlePreset access$500(ThrottleSettingsPanel panel,
	        ThrottlingConfiguration$ThrottleSetting setting) {
		return panel.findPreset(setting);
	}

}
