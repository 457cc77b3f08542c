/*
 * Builds the throttle editor: a preset combo box, six text fields for bandwidth, utilisation,
 * latency and MTU, and buttons to add or remove presets, laid out with MigLayout. Data flows two
 * ways. Choosing a preset copies its values into the fields through applySetting. Any field edit
 * or focus change calls syncPresetSelection, which parses the fields with buildSetting and selects
 * the preset returned by ThrottleSettingsPanel.access$500, or Custom. The shared updating flag
 * keeps these two paths from setting each other off, and updateEnabledState decides after each
 * selection which fields and buttons can be used.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.EnableAwareJPanel;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ThrottleConfigurationPanel {

  /**
   * Global and Custom sit in the combo box as plain strings and are compared with ==, which
   * matches because string literals are interned, so the items added and the values compared are
   * the same objects.
   */
  private static final String globalLabel = "Global";
  private static final String customLabel = "Custom";
  final ThrottleSettingsPanel settingsPanel;
  private JPanel panel;
  /**
   * Copied into the fields when Global is chosen; when it is null the Global entry is never added.
   */
  private ThrottlingConfiguration$ThrottleSetting initialSetting;

  JTextField downloadField;
  JTextField uploadField;
  JTextField utilisationDownField;
  JTextField utilisationUpField;
  JTextField latencyField;
  JTextField mtuField;
  JComboBox presetComboBox;
  JButton addButton;
  private JButton removeButton;
  /**
   * True while the panel itself is writing the fields or changing the selection.
   * syncPresetSelection returns at once while it is set, and PresetItemListener then skips
   * applying the preset.
   */
  boolean updating;

  public ThrottleConfigurationPanel(final ThrottleSettingsPanel settingsPanel, final ThrottlingConfiguration$ThrottleSetting initialSetting) {
    super();
    this.settingsPanel = settingsPanel;
    downloadField = new JTextField(7);
    uploadField = new JTextField(7);
    utilisationDownField = new JTextField(7);
    utilisationUpField = new JTextField(7);
    latencyField = new JTextField(7);
    mtuField = new JTextField(7);
    presetComboBox = new JComboBox();
    this.initialSetting = initialSetting;

    // The first item added becomes the selection, so Global starts selected when there is an
    // initial setting, and Custom starts selected otherwise.
    if (initialSetting != null) {
      presetComboBox.addItem(globalLabel);
    }

    // Item order: an optional Global, then Custom, the permanent presets, and the settings panel's
    // custom presets last.
    presetComboBox.addItem(customLabel);

    ThrottlingConfiguration$PermanentThrottlePreset[] presets = ThrottlingConfiguration.PERMANENT_PRESETS;
    for (int i = 0; i < presets.length; i++) {
      presetComboBox.addItem(presets[i]);
    }
    if (!settingsPanel.customPresets.isEmpty()) {
      for (ThrottlingConfiguration$ThrottlePreset p : (List<ThrottlingConfiguration$ThrottlePreset>) settingsPanel.customPresets) {
        presetComboBox.addItem(p);
      }
    }

    // Runs before the item listener is attached, so whatever item it selects here does not copy a
    // preset into the fields, which are still empty at this point.
    syncPresetSelection();

    presetComboBox.addItemListener(new PresetItemListener(this, settingsPanel));

    // One focus listener and one document listener are shared by all six fields, and each of them
    // only triggers syncPresetSelection.
    FieldFocusListener focusListener = new FieldFocusListener(this, settingsPanel);
    downloadField.addFocusListener(focusListener);
    utilisationDownField.addFocusListener(focusListener);
    uploadField.addFocusListener(focusListener);
    utilisationUpField.addFocusListener(focusListener);
    latencyField.addFocusListener(focusListener);
    mtuField.addFocusListener(focusListener);
    FieldDocumentListener documentListener = new FieldDocumentListener(this, settingsPanel);
    downloadField.getDocument().addDocumentListener(documentListener);
    utilisationDownField.getDocument().addDocumentListener(documentListener);
    uploadField.getDocument().addDocumentListener(documentListener);
    utilisationUpField.getDocument().addDocumentListener(documentListener);
    latencyField.getDocument().addDocumentListener(documentListener);
    mtuField.getDocument().addDocumentListener(documentListener);

    addButton = new JButton("Add Preset");
    addButton.addActionListener(new ThrottleSettingsPanelThrottleConfigurationPanelClosure4(this, settingsPanel));

    removeButton = new JButton("Remove Preset");
    removeButton.addActionListener(new ThrottleSettingsPanelThrottleConfigurationPanelClosure5(this, settingsPanel));

    // The three column constraints make wrap start a new row after every third cell, and span
    // fills the rest of a row.
    panel = new EnableAwareJPanel(new MigLayout("wrap,fillx,ins 0", "[label][][]"));

    {
      EnableAwareJLabel l = new EnableAwareJLabel("Throttle Preset:", presetComboBox);
      l.setToolTipText("Set the throttle configuration based on preset connection characteristics.");
      panel.add(l);
    }
    panel.add(presetComboBox, "span");

    // skip leaves the label column empty in this row, so the Download and Upload headings sit
    // above their fields.
    panel.add(new EnableAwareJLabel("Download", downloadField), "skip");
    panel.add(new EnableAwareJLabel("Upload", uploadField));
    panel.add(new EnableAwareJLabel("Bandwidth (kbps):", downloadField));
    panel.add(downloadField);
    panel.add(uploadField);
    panel.add(new EnableAwareJLabel("Utilisation (%):", utilisationDownField));
    panel.add(utilisationDownField);
    panel.add(utilisationUpField);
    panel.add(new EnableAwareJLabel("Round-trip Latency (ms):", latencyField));
    panel.add(latencyField, "span");
    panel.add(new EnableAwareJLabel("MTU (bytes):", mtuField));
    panel.add(mtuField, "span");
    // split 2 puts both buttons into one centred cell that spans the row.
    panel.add(addButton, "split 2, span, center");
    panel.add(removeButton);

    // Sets the enabled state for the initial selection, because the item listener that normally
    // does this was not yet attached when that selection was made.
    updateEnabledState();
  }

  public final JPanel getPanel() {
    return panel;
  }

  /**
   * A non-null setting is copied into the six fields: the bandwidths go through
   * ThrottleSettingsPanel.access$400, and the other values are written as decimal text. A null
   * setting stands for Global, so the initial setting, if any, is copied in and Global is
   * selected.
   */
  public final void applySetting(final ThrottlingConfiguration$ThrottleSetting setting) {
    if (setting != null) {
      downloadField.setText(ThrottleSettingsPanel.access$400(settingsPanel, setting.getBandwidthDown()));
      uploadField.setText(ThrottleSettingsPanel.access$400(settingsPanel, setting.getBandwidthUp()));
      utilisationDownField.setText("" + setting.getUtilisationDown());
      utilisationUpField.setText("" + setting.getUtilisationUp());
      latencyField.setText("" + setting.getLatency());
      mtuField.setText("" + setting.getMtu());
    } else {
      if (initialSetting != null) {
        // The recursive call has a non-null argument, so it only fills the fields and refreshes
        // the enabled state.
        applySetting(initialSetting);
      }
      // Without an initial setting the combo box has no Global entry, and setSelectedItem on a
      // non-editable JComboBox then leaves the selection unchanged.
      presetComboBox.setSelectedItem(globalLabel);
    }
    updateEnabledState();
  }

  /**
   * Returns null while Global is selected, and otherwise parses the six fields into a new setting.
   * The first field that prefToDouble or prefToInt rejects raises SettingsException, so no partly
   * filled setting is returned.
   */
  public final ThrottlingConfiguration$ThrottleSetting buildSetting() throws SettingsException {
    if (presetComboBox.getSelectedItem() == globalLabel) {
      return null;
    }

    ThrottlingConfiguration$ThrottleSetting newPreset = new ThrottlingConfiguration$ThrottleSetting();
    newPreset.setBandwidthDown(settingsPanel.prefToDouble("Download Bandwidth", downloadField.getText(), true));
    newPreset.setBandwidthUp(settingsPanel.prefToDouble("Upload Bandwidth", uploadField.getText(), true));
    newPreset.setUtilisationDown(settingsPanel.prefToInt("Download Utilisation", utilisationDownField.getText(), true));
    newPreset.setUtilisationUp(settingsPanel.prefToInt("Upload Utilisation", utilisationUpField.getText(), true));
    newPreset.setLatency(settingsPanel.prefToInt("Latency", latencyField.getText(), true));
    newPreset.setMtu(settingsPanel.prefToInt("MTU", mtuField.getText(), true));
    return newPreset;
  }

  /**
   * The enabled state follows the selection. A permanent preset enables neither button, a saved
   * custom preset enables Remove only, and Custom enables Add only. Global enables no button and
   * disables all six fields. Any other selection, including none, leaves the buttons as they were
   * and the fields enabled.
   */
  final void updateEnabledState() {
    boolean fieldsEnabled = true;
    Object presetItem = presetComboBox.getSelectedItem();
    // The nested check relies on PermanentThrottlePreset passing the outer ThrottlePreset test,
    // which tells permanent presets apart from removable ones.
    if (presetItem instanceof ThrottlingConfiguration$ThrottlePreset) {
      if (presetItem instanceof ThrottlingConfiguration$PermanentThrottlePreset) {
        removeButton.setEnabled(false);
        addButton.setEnabled(false);
        fieldsEnabled = true;
      } else {
        removeButton.setEnabled(true);
        addButton.setEnabled(false);
        fieldsEnabled = true;
      }
    } else if (presetItem == customLabel) {
      removeButton.setEnabled(false);
      addButton.setEnabled(true);
      fieldsEnabled = true;
    } else if (presetItem == globalLabel) {
      removeButton.setEnabled(false);
      addButton.setEnabled(false);
      fieldsEnabled = false;
    }
    downloadField.setEnabled(fieldsEnabled);
    uploadField.setEnabled(fieldsEnabled);
    utilisationDownField.setEnabled(fieldsEnabled);
    utilisationUpField.setEnabled(fieldsEnabled);
    latencyField.setEnabled(fieldsEnabled);
    mtuField.setEnabled(fieldsEnabled);
  }

  /**
   * Builds a setting from the fields and selects the preset that ThrottleSettingsPanel.access$500
   * returns for it, or Custom when that is null or a field fails to parse.
   */
  protected final void syncPresetSelection() {
    // Re-entry guard: setSelectedItem below fires PresetItemListener, and with updating set that
    // listener does not copy the preset back into fields the user is typing in.
    if (updating) {
      return;
    }

    updating = true;
    try {
      ThrottlingConfiguration$ThrottleSetting preset = buildSetting();
      ThrottlingConfiguration$ThrottlePreset match = ThrottleSettingsPanel.access$500(settingsPanel, preset);
      if (match != null) {
        presetComboBox.setSelectedItem(match);
      } else {
        presetComboBox.setSelectedItem(customLabel);
      }
    } catch (SettingsException e) {
      // A field that fails to parse matches no preset.
      presetComboBox.setSelectedItem(customLabel);
    } finally {
      // finally clears the flag even if an unchecked exception escapes, so later syncs are not
      // blocked for good.
      updating = false;
    }
  }
}
