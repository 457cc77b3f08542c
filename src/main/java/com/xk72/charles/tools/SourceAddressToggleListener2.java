/*
 * Keeps the source address field in step with its checkbox: on every item change, the field is
 * enabled exactly when the checkbox is selected.
 */
package com.xk72.charles.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener2 implements ItemListener {
  private PortForwardingTool$MySettingsPanel settingsPanel;
  private PortForwardingTool$MySettingsPanel$PortForwardingFormPanel formPanel;

  SourceAddressToggleListener2(PortForwardingTool$MySettingsPanel$PortForwardingFormPanel formPanel, PortForwardingTool$MySettingsPanel settingsPanel) {
    this.formPanel = formPanel;
  }

  public void itemStateChanged(ItemEvent e) {
    formPanel.sourceAddress.setEnabled(formPanel.sourceAddressEnabled.isSelected());
  }
}
