/*
 * Opens a fresh sequence settings dialog, built on a new settings panel, each time the button is
 * clicked.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Handles clicking of the sequence settings button
final class SequenceSettingsListener implements ActionListener {
	private AbstractSessionFrame frame;

	SequenceSettingsListener(AbstractSessionFrame frame) {
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		SequenceSettingsPanel settingsPanel = new SequenceSettingsPanel();
		// The dialog is parented to whichever frame has focus, not to the session frame.
		SettingsDialog settingsDialog = new SettingsDialog(ProxyManager.getFocusedFrame(), "Sequence Settings", settingsPanel);
		settingsDialog.setVisible(true);
	}

}
