/*
 * Matches the preset combo box against the throttle fields again whenever one of them gains or
 * loses keyboard focus, by calling the configuration panel's syncPresetSelection on both events.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FieldFocusListener implements FocusListener {

  private ThrottleSettingsPanel settingsPanel;
  private ThrottleConfigurationPanel configPanel;

  FieldFocusListener(final ThrottleConfigurationPanel configPanel, final ThrottleSettingsPanel settingsPanel) {
    super();
    this.configPanel = configPanel;
  }

  @Override
  public final void focusGained(final FocusEvent ev) {
    configPanel.syncPresetSelection();
  }

  @Override
  public final void focusLost(final FocusEvent ev) {
    configPanel.syncPresetSelection();
  }
}
