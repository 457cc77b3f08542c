/*
 * Reacts to a new selection in the throttle preset combo box. It refreshes which fields and
 * buttons are enabled, then copies the chosen preset's values into the fields or, for Global,
 * restores the initial setting.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PresetItemListener implements ItemListener {

  private ThrottleSettingsPanel settingsPanel;
  private ThrottleConfigurationPanel configPanel;

  PresetItemListener(final ThrottleConfigurationPanel configPanel, final ThrottleSettingsPanel settingsPanel) {
    super();
    this.configPanel = configPanel;
  }

  @Override
  public final void itemStateChanged(final ItemEvent ev) {
    // Swing fires DESELECTED for the old item as well, and that event is ignored here.
    if (ev.getStateChange() == ItemEvent.SELECTED) {
      configPanel.updateEnabledState();
      Object item = ev.getItem();
      // The updating flag makes syncPresetSelection return at once while applySetting writes the
      // fields, so the document events from those writes cannot switch the selection to Custom or
      // another preset partway through the copy.
      if (!configPanel.updating) {
        configPanel.updating = true;
        if (item instanceof ThrottlingConfiguration$ThrottlePreset) {
          configPanel.applySetting((ThrottlingConfiguration$ThrottlePreset) item);
        } else if (item == "Global") {
          configPanel.applySetting(null);
        }
        configPanel.updating = false;
      }
    }
  }
}
