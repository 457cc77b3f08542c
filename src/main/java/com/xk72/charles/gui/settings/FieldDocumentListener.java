/*
 * Forwards every edit to a throttle value field (insert, remove or attribute change) to the
 * configuration panel, so that its preset combo box is matched again against the values just
 * typed.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FieldDocumentListener implements DocumentListener {
  private ThrottleSettingsPanel settingsPanel;
  private ThrottleConfigurationPanel configPanel;

  FieldDocumentListener(final ThrottleConfigurationPanel configPanel, final ThrottleSettingsPanel settingsPanel) {
    super();
    this.configPanel = configPanel;
  }

  @Override
  public final void changedUpdate(final DocumentEvent p0) {
    configPanel.syncPresetSelection();
  }

  @Override
  public final void insertUpdate(final DocumentEvent p0) {
    configPanel.syncPresetSelection();
  }

  @Override
  public final void removeUpdate(final DocumentEvent p0) {
    configPanel.syncPresetSelection();
  }
}
