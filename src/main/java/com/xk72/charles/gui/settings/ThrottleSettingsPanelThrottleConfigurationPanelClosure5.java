/*
 * Deletes the preset selected in the throttle form's combo box. Only custom presets qualify: a
 * selection that is not a ThrottlePreset, or is a PermanentThrottlePreset, leaves everything
 * unchanged. The preset is removed from both the shared customPresets list and the combo box
 * before the selection is resynced.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ThrottleSettingsPanelThrottleConfigurationPanelClosure5 extends AbstractAction {
	final ThrottleSettingsPanel settingsPanel;
	final ThrottleConfigurationPanel configurationPanel;

	ThrottleSettingsPanelThrottleConfigurationPanelClosure5(ThrottleConfigurationPanel configurationPanel, ThrottleSettingsPanel settingsPanel) {
		super();
		this.configurationPanel = configurationPanel;
		this.settingsPanel = settingsPanel;
	}

	public void actionPerformed(ActionEvent e) {
		Object selected;
		if (((selected = configurationPanel.presetComboBox.getSelectedItem()) instanceof ThrottlingConfiguration$ThrottlePreset) &&
		    !(selected instanceof ThrottlingConfiguration$PermanentThrottlePreset)) {
			// Once removed from the shared list, findPreset no longer matches it and save no
			// longer stores it.
			configurationPanel.settingsPanel.customPresets.remove(selected);
			configurationPanel.presetComboBox.removeItem(selected);
			configurationPanel.presetComboBox.setMaximumRowCount(configurationPanel.presetComboBox.getItemCount());
			configurationPanel.syncPresetSelection();
		}
	}
}
