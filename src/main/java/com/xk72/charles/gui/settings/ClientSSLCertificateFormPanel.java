/*
 * Editor form for one client certificate entry: a host location picker plus a PKCS#12 file path
 * field with a Choose button. setValue keeps the entry and copies its location and path into the
 * fields; save writes the edited fields back into that same entry object, so setValue must be
 * called before save. The Object overload lets generic callers pass an untyped value.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationPanel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ClientSSLCertificateFormPanel extends AbstractSettingsFormPanel {
  private LocationPanel source;
  JTextField certificatePath;
  private ClientSSLCertificate value;

  final ClientSSLCertificatesSettingsPanel settingsPanel;

  public ClientSSLCertificateFormPanel(ClientSSLCertificatesSettingsPanel settingsPanel, Component parent) {
    super("Edit Client SSL Certificate", parent);
    this.settingsPanel = settingsPanel;

    setHelp(ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));
    setLayout(FormUtils.createMigLayout(null, false, false));

    source = new LocationPanel("Host", false, false);
    add(source.getPanel());

    certificatePath = new JTextField(30);
    final JButton browseButton = new JButton("Choose");
    JPanel panel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
    panel.add(new JLabel("PKCS#12 File:"));
    panel.add(certificatePath);
    panel.add(browseButton, "wmin button");
    panel.setBorder(FormUtils.createTitledBorder("Certificate"));
    add(panel);

    String blurb = ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb");
    // The blurb text area is added only when the bundle gives a non-null, non-empty string, so no
    // blank area appears.
    if ((blurb != null) && (blurb.length() > 0)) {
      add(FormUtils.createBoldTextArea(blurb), "span,left,growx");
    }

    browseButton.addActionListener(new BrowseCertificateListener(this, settingsPanel));
  }

  public void setValue(ClientSSLCertificate value) {
    this.value = value;
    // A null entry throws NullPointerException here.
    source.setLocation(value.getLocation());
    certificatePath.setText(value.getCertificatePath());
  }

  public ClientSSLCertificate getValue() {
    return value;
  }

  public boolean preSave() throws SettingsException {
    // Adds no checks of its own; validation is whatever the superclass does.
    return super.preSave();
  }

  public boolean save() {
    value.setLocation(source.getLocation());
    // JTextField.getText returns an empty string, not null, for an empty field, so a cleared path
    // is stored as empty.
    value.setCertificatePath(certificatePath.getText());
    return true;
  }

  public void setValue(Object value) {
    // Throws ClassCastException if the value is not a ClientSSLCertificate.
    setValue((ClientSSLCertificate) value);
  }
}
