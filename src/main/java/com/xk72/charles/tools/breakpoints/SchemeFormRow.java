/*
 * Adds a "Scheme:" label and the form panel's scheme component to a LocationPanel row.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.LocationPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class SchemeFormRow extends LocationPanel {
  private BreakpointsTool$MySettingsPanel settingsPanel;
  private BreakpointsTool$MySettingsPanel$BreakpointFormPanel formPanel;

  SchemeFormRow(BreakpointsTool$MySettingsPanel$BreakpointFormPanel formPanel, BreakpointsTool$MySettingsPanel settingsPanel) {
    this.formPanel = formPanel;
    // The null check makes any earlier call add nothing, so this call adds the label and field,
    // and adds them once.
    onPanelCreated(getPanel());
  }

  protected final void onPanelCreated(JPanel panel) {
    // LocationPanel's constructor calls this before formPanel is set; the constructor calls it again.
    if (this.formPanel == null) return;
    panel.add(new JLabel("Scheme:"));
    panel.add(this.formPanel.scheme, "grow 0");
  }
}
