package com.xk72.charles.gui.settings;

/**
 * A settings value that can't be saved; the field, if given, names the input at fault.
 */
public class SettingsException extends Exception {
  private String field;

  /**
   * Leaves the field null: the message is not tied to one input.
   */
  public SettingsException(String message) {
    super(message);
  }

  public SettingsException(String field, String message) {
    super(message);
    this.field = field;
  }

  public String getField() {
    return field;
  }
}
