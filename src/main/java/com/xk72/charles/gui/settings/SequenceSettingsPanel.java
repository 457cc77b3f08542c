/*
 * Builds the Sequence settings page from the user interface configuration and writes the choices
 * back on save. The autoscroll flag maps to a check box, and the stored layout number maps to one
 * of two radio buttons in a group, so only one of them is chosen.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Settings page for the session's Sequence view: its layout and whether it scrolls to new
 * requests.
 */
public class SequenceSettingsPanel extends SettingsPanel {
  private JCheckBox bAutoScroll = new JCheckBox("Autoscroll to show new requests");
  private JRadioButton bTall = new JRadioButton("Tall (list above the request details)");
  private JRadioButton bWide = new JRadioButton("Wide (list beside the request details)");

  public SequenceSettingsPanel() {
    super("Sequence");

    UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
    bAutoScroll.setSelected(uiConfig.isAutoScroll());
    ButtonGroup layout = new ButtonGroup();
    layout.add(bTall);
    layout.add(bWide);
    // 0 is Tall and 1 is Wide, as on the Viewers page
    if (uiConfig.getSessionNavSequenceLayout() == 1) {
      bWide.setSelected(true);
    } else {
      bTall.setSelected(true);
    }

    this.setLayout(FormUtils.createMigLayout(null, false, false));
    this.add(bAutoScroll);
    this.add(new JLabel("Layout:"));
    this.add(bTall);
    this.add(bWide);
  }

  public boolean save() {
    UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
    uiConfig.setAutoScroll(bAutoScroll.isSelected());
    // Writes 1 when Wide is chosen and 0 otherwise; the group keeps one button selected, so Tall
    // gives 0.
    uiConfig.setSessionNavSequenceLayout(bWide.isSelected() ? 1 : 0);
    return true;
  }
}
