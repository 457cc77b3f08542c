/*
 * Saves the throttle form's current field values as a new named custom preset. The user is
 * prompted for a name, and cancelling the prompt (null) does nothing. The six numeric fields are
 * parsed; any parse failure beeps and aborts before anything is added. On success the preset joins
 * the combo box and the settings panel's customPresets list, and the combo selection is resynced.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ThrottleSettingsPanelThrottleConfigurationPanelClosure4 extends AbstractAction {
	final ThrottleSettingsPanel settingsPanel;
	final ThrottleConfigurationPanel configurationPanel;

	ThrottleSettingsPanelThrottleConfigurationPanelClosure4(ThrottleConfigurationPanel configurationPanel, ThrottleSettingsPanel settingsPanel) {
		super();
		this.configurationPanel = configurationPanel;
		this.settingsPanel = settingsPanel;
	}

	public void actionPerformed(ActionEvent e) {
		String text;
		if ((text = ExtendedJOptionPane.showInputDialog(configurationPanel.addButton, "Preset Name", "New Throttle Preset", JOptionPane.QUESTION_MESSAGE)) != null) {
			ThrottlingConfiguration$ThrottlePreset newPreset;
			try {
				(newPreset = new ThrottlingConfiguration$ThrottlePreset()).setName(text);

				// Bandwidths parse as doubles, while utilisation, latency and MTU parse as
				// integers, so "1.5" in the latency field throws NumberFormatException.
				newPreset.setBandwidthDown(Double.parseDouble(configurationPanel.downloadField.getText()));
				newPreset.setBandwidthUp(Double.parseDouble(configurationPanel.uploadField.getText()));
				newPreset.setUtilisationDown(Integer.parseInt(configurationPanel.utilisationDownField.getText()));
				newPreset.setUtilisationUp(Integer.parseInt(configurationPanel.utilisationUpField.getText()));
				newPreset.setLatency(Integer.parseInt(configurationPanel.latencyField.getText()));
				newPreset.setMtu(Integer.parseInt(configurationPanel.mtuField.getText()));
			} catch (NumberFormatException nfe) {
				// Returns before touching the combo box or preset list, so a bad field leaves both
				// unchanged.
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			configurationPanel.presetComboBox.addItem(newPreset);
			// Setting the row count to the item count lets the dropdown list every preset without
			// scrolling.
			configurationPanel.presetComboBox.setMaximumRowCount(configurationPanel.presetComboBox.getItemCount());
			// Adding to the shared list lets findPreset match the new preset and lets save persist
			// it.
			configurationPanel.settingsPanel.customPresets.add(newPreset);
			configurationPanel.syncPresetSelection();
		}
	}
}
