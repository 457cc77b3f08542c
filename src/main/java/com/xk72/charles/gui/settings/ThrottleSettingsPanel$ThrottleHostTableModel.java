/*
 * Backs the hosts table with two columns, Host and Throttle. The constructor clones every
 * configured host, so table edits stay in these copies until the settings panel's save copies the
 * rows back. The Throttle column shows a preset whose contents match the host's setting, otherwise
 * the raw setting, or "Global" when the host has none. Matching is done by the owning panel's
 * findPreset.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ThrottleSettingsPanel$ThrottleHostTableModel extends AbstractRowsTableModel {
		final ThrottleSettingsPanel settingsPanel;

	public ThrottleSettingsPanel$ThrottleHostTableModel(ThrottleSettingsPanel panel, List list) {
		// Pre-sized to the source list; rows starts empty and is filled below.
		super(new ArrayList(list.size()));
		settingsPanel = panel;

		Iterator i = list.iterator();
		while (i.hasNext()) {
			ThrottlingConfiguration$ThrottleHost host = (ThrottlingConfiguration$ThrottleHost)i.next();
			// Clones, not the originals, so cancelling the dialog leaves the configuration
			// untouched.
			this.rows.add(host.clone());
		}
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ThrottlingConfiguration$ThrottleHost host = (ThrottlingConfiguration$ThrottleHost)this.rows.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return host.getLocation();
			case 1:
				ThrottlingConfiguration$ThrottleSetting setting;
				if ((setting = host.getThrottle()) != null) {
                    ThrottlingConfiguration$ThrottlePreset preset;
					// A setting equal in content to a preset displays as that preset.
					if ((preset = ThrottleSettingsPanel.access$500(settingsPanel, setting)) != null) {
						return preset;
					}
					return setting;
				}
				// A host with no throttle of its own falls back to the global setting.
				return "Global";
		}
		return null;
	}

    private static Class stringColumnClass;
    private static Class throttleColumnClass;

	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
				// Lazily caches String.class, taken as the component type of an empty array, in a
				// static shared by all instances.
				return stringColumnClass != null ? stringColumnClass : (stringColumnClass = new String[0].getClass().getComponentType());
			case 1:
				return throttleColumnClass != null ? throttleColumnClass : (throttleColumnClass = new ThrottlingConfiguration$ThrottleSetting[0].getClass().getComponentType());
		}
		return null;
	}

	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return "Host";
			case 1:
				return "Throttle";
		}
		return null;
	}

	/**
	 * Supplies a fresh empty host whenever a row is added.
	 */
	public ThrottlingConfiguration$ThrottleHost newRow() {
		return new ThrottlingConfiguration$ThrottleHost();
	}
}
