/*
 * Base class for one page of settings shown by SettingsDialog; it holds a title, optional help
 * text and the shared CharlesContext, and subclasses implement save to copy widget values into
 * configuration. SettingsDialog calls preSave on every panel before it calls save on any, so
 * validation belongs in preSave and reports problems with SettingsException. The prefTo helpers
 * turn text into numbers, mapping empty text to -1.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.Frame;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel {
  protected CharlesContext ctx;
  private String title;
  private String help;

  public SettingsPanel(String title) {
    this.title = title;
    ctx = CharlesContext.getInstance();
  }

  /** Displays the panel in a dialog, for testing */
  protected final void test() {
    SettingsDialog dialog = new SettingsDialog((Frame)null, "", this);
    dialog.setVisible(true);
    dialog.addWindowListener(new SettingsPanelExitAdapter(this));
  }

  public boolean preSave() throws SettingsException {
    return true;
  }

  public abstract boolean save();

  protected int prefToInt(String fieldName, String v) throws SettingsException {
    return prefToInt(fieldName, v, false);
  }

  /**
   * Empty text gives -1, which is accepted only when allowEmpty is true; a typed "-1" is treated
   * the same way. For example, "12a" fails parsing and raises the whole-number message for
   * fieldName.
   */
  protected int prefToInt(String fieldName, String v, boolean allowEmpty) throws SettingsException {
    try {
      int i = prefToIntSafe(v);

      if (i == -1 && !allowEmpty) {
        throw new SettingsException(fieldName, "Please enter a number.");
      } else {
        return i;
      }
    } catch (NumberFormatException nfe) {
      throw new SettingsException(fieldName, "Please enter a valid whole number.");
    }

  }

  protected double prefToDouble(String fieldName, String v) throws SettingsException {
    return prefToDouble(fieldName, v, false);
  }

  protected double prefToDouble(String fieldName, String v, boolean allowEmpty) throws SettingsException {
    try {
      double d = prefToDoubleSafe(v);

      if (d == -1 && !allowEmpty) {
        throw new SettingsException(fieldName, "Please enter a number.");
      } else {
        return d;
      }
    } catch (NumberFormatException nfe) {
      throw new SettingsException(fieldName, "Please enter a valid number.");
    }
  }

  protected int prefToIntSafe(String s) {
    if (s.length() > 0) {
      return Integer.parseInt(s);
    } else {
      return -1;
    }
  }

  protected double prefToDoubleSafe(String s) {
    if (s.length() > 0) {
      return Double.parseDouble(s);
    } else {
      return -1;
    }
  }

  public String getTitle() {
    return title;
  }

  public String getHelp() {
    return help;
  }

  public void setHelp(String help) {
    this.help = help;
  }
}
