/*
 * Opens a chooser that allows only directories, starting at the configured auto-save path. When
 * the user approves, the chosen directory's absolute path goes into the settings panel's text
 * field.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Listener for allowing the path where to auto-save files to be chosen.
 */
final class SavePathChooserListener implements ActionListener {

	private AutoSaveTool$MySettingsPanel panel;
	private AutoSaveTool$AutoSaveConfiguration configuration;

	SavePathChooserListener(AutoSaveTool$MySettingsPanel panel, AutoSaveTool$AutoSaveConfiguration configuration) {
		this.panel = panel;
		this.configuration = configuration;
	}

	public final void actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser(configuration.getSavePath());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int fTAction;
		if ((fTAction = fileChooser.showOpenDialog(panel)) == JFileChooser.APPROVE_OPTION) {
			// Only the text field changes here; the configuration is not written by this listener.
			// A cancelled dialog changes nothing.
			panel.tfPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

}
