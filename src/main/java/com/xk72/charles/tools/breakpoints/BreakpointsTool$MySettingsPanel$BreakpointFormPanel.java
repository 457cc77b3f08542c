/*
 * Edits one breakpoint in a form. setValue copies the breakpoint's location, scheme and direction
 * flags into the widgets, and save writes the widgets back into that same object and returns true.
 * setValue must run before save, because save writes through the stored value.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class BreakpointsTool$MySettingsPanel$BreakpointFormPanel extends AbstractSettingsFormPanel {
  JTextField scheme = new JTextField(8);
  private SchemeFormRow location;
  private JCheckBox request = new JCheckBox("Request");
  private JCheckBox response = new JCheckBox("Response");
  private BreakpointsTool$BreakpointsConfiguration$Breakpoint value;

  public BreakpointsTool$MySettingsPanel$BreakpointFormPanel(BreakpointsTool$MySettingsPanel settingsPanel) {
    super("Edit Breakpoint", settingsPanel);
    setLayout(FormUtils.createMigLayout(null, false, false));
    location = new SchemeFormRow(this, settingsPanel);
    add(location.getPanel());
    // "split 2" is a MigLayout constraint that puts the request and response check boxes side by
    // side in one cell.
    add(request, "split 2");
    add(response);
  }

  public void setValue(Object value) {
    this.value = (BreakpointsTool$BreakpointsConfiguration$Breakpoint) value;
    location.setLocation(this.value.getLocation());
    // A null scheme leaves the text field empty, because JTextComponent.setText treats null as
    // empty text.
    scheme.setText(this.value.getScheme());
    request.setSelected(this.value.isRequest());
    response.setSelected(this.value.isResponse());
  }

  public Object getValue() {
    return value;
  }

  public boolean save() {
    value.setLocation(location.getLocation());
    // An empty field is stored as null rather than "", the same as the unset scheme of a new
    // breakpoint.
    value.setScheme(scheme.getText().length() > 0 ? scheme.getText() : null);
    value.setRequest(request.isSelected());
    value.setResponse(response.isSelected());
    return true;
  }
}
