/*
 * Enables the form's source address field exactly when its source address checkbox is selected,
 * reading the box afresh on every item event it receives.
 */
package com.xk72.charles.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener implements ItemListener {
	private ReverseProxiesTool$MySettingsPanel settingsPanel;
	private ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel formPanel;

	SourceAddressToggleListener(ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel formPanel,
			ReverseProxiesTool$MySettingsPanel mySettingsPanel) {
		this.formPanel = formPanel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		formPanel.sourceAddress.setEnabled(formPanel.sourceAddressEnabled.isSelected());
	}
}
