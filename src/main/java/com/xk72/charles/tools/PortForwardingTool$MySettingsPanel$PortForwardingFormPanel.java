/*
 * Editor form for one port-forwarding rule, opened from the settings table. setValue copies a rule
 * into the fields, and preSave checks that the three port fields parse as integers, with only the
 * end port allowed to be blank. save then writes the fields back into that same rule object.
 * preSave has to pass before save, or save's Integer.valueOf calls throw NumberFormatException.
 * The source address is kept only while its checkbox is ticked.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.settings.SettingsException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class PortForwardingTool$MySettingsPanel$PortForwardingFormPanel extends AbstractSettingsFormPanel {
  private PortForwardingTool$PortForwardingConfiguration$PortForwarding value;
  private JComboBox type = new JComboBox(new String[]{"TCP", "UDP"});
  private JTextField sourcePort = new JTextField(6);
  private JTextField endPort = new JTextField(6);
  private JTextField destHost = new JTextField(20);
  private JTextField destPort = new JTextField(6);
  JTextField sourceAddress = new JTextField(20);
  JCheckBox sourceAddressEnabled = new JCheckBox("Listen On A Specific Address:");

  public PortForwardingTool$MySettingsPanel$PortForwardingFormPanel(PortForwardingTool$MySettingsPanel settingsPanel) {
    super("Edit Port Forward", settingsPanel);
    // Starts disabled to match the checkbox, which is unticked when created.
    sourceAddress.setEnabled(false);
    sourceAddressEnabled.addItemListener(new SourceAddressToggleListener2(this, settingsPanel));

    setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
    add(new JLabel("Protocol:"), "label");
    add(type, "grow 0");
    add(new JLabel("Local Port:"), "label");
    add(sourcePort, "split 3,grow 0");
    add(new JLabel("to"));
    add(endPort, "grow 0");
    add(new JLabel("Remote Host:"), "label");
    add(destHost);
    add(new JLabel("Remote Port:"), "label");
    add(destPort, "grow 0");
    add(sourceAddressEnabled, "span");
    add(new EnableAwareJLabel("Local Address:", sourceAddress), "label,gapx indent");
    add(sourceAddress);
  }

  public void setValue(Object o) {
    value = (PortForwardingTool$PortForwardingConfiguration$PortForwarding) o;
    // A rule with no type shows as TCP, the same default used by the table and toString.
    type.setSelectedItem(value.getType() != null ? value.getType() : "TCP");
    // A null port leaves the field empty.
    sourcePort.setText(value.getSourcePort() != null ? value.getSourcePort().toString() : null);
    endPort.setText(value.getEndPort() != null ? value.getEndPort().toString() : null);
    destHost.setText(value.getDestHost());
    destPort.setText(value.getDestPort() != null ? value.getDestPort().toString() : null);
    sourceAddress.setText(value.getSourceAddress());
    // Ticked exactly when the rule has a non-null address.
    sourceAddressEnabled.setSelected(value.getSourceAddress() != null);
  }

  public Object getValue() {
    return value;
  }

  public boolean preSave() throws SettingsException {
    // Example: " 8080 " passes after trimming, while "80a" or a blank Local Port throws a
    // SettingsException naming that field. A blank End Port is skipped.
    checkPort("Local Port", sourcePort.getText(), false);
    checkPort("End Port", endPort.getText(), true);
    checkPort("Remote Port", destPort.getText(), false);
    return super.preSave();
  }

  private static void checkPort(String field, String text, boolean optional) throws SettingsException {
    // Only the optional field may be blank or whitespace. For a required field, blank text fails
    // parseInt below.
    if (optional && text.trim().length() == 0)
      return;
    try {
      // Only the format is checked, so any value parseInt accepts, such as 0 or 70000, passes.
      Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      // The field label and the parser's message go into the exception.
      throw new SettingsException(field, e.getMessage());
    }
  }

  public boolean save() {
    value.setType((String) type.getSelectedItem());
    // Parses the same trimmed text that preSave accepted.
    value.setSourcePort(Integer.valueOf(sourcePort.getText().trim()));
    // A blank end port becomes null, meaning a single port with no range.
    value.setEndPort(endPort.getText().trim().length() > 0 ? Integer.valueOf(endPort.getText().trim()) : null);
    // The host is stored as typed, without trimming.
    value.setDestHost(destHost.getText());
    value.setDestPort(Integer.valueOf(destPort.getText().trim()));
    String address = sourceAddressEnabled.isSelected() ? sourceAddress.getText() : null;
    // An unticked box and blank text both store null, so this form never leaves an empty-string
    // address.
    value.setSourceAddress(address == null || address.length() == 0 ? null : address);
    return true;
  }
}
