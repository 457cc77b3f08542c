/*
 * Settings page listing client certificates per host. The constructor reads the configured
 * certificates into a ClientSSLCertificateTableModel, wraps it in EnabledColumnTableModel and
 * hands it to an AddRemoveTableHelper with a ClientSSLCertificateFormPanel as row editor. save
 * passes the table's rows to the configuration's setCertificates. main builds the panel and calls
 * test so it can run on its own.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
  private ClientSSLCertificateTableModel tableModel;

  public static void main(String[] argv) {
    new ClientSSLCertificatesSettingsPanel().test();
  }

  public ClientSSLCertificatesSettingsPanel() {
    super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));

    setHelp(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.help"));

    ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
    setLayout(FormUtils.createWideLayout());
    add(FormUtils.createWrappedTextArea(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.blurb")));


    tableModel = new ClientSSLCertificateTableModel(this, clientSSLCertificatesConfiguration.getCertificates());
    AddRemoveTableHelper tableHelper = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel), new ClientCertificateTableConfigurer(this));
    // This panel is passed both as the settings panel the form reports to and as its parent
    // component.
    tableHelper.setEditor(new ClientSSLCertificateFormPanel(this, this));
    tableHelper.setTitle("Certificates");
    tableHelper.setRowHeight(100);
    add(tableHelper.getPanel());
  }

  public boolean save() {
    ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
    // The rows are clones made by the table model, so the configuration only sees edits once this
    // call stores them.
    clientSSLCertificatesConfiguration.setCertificates(tableModel.getRows());
    // Always reports success; no row is checked here.
    return true;
  }
}
