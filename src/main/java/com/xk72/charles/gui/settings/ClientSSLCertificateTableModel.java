/*
 * Table model over the configured client certificates, where each row is a clone of a configured
 * entry rather than the entry itself. Column 0 shows the entry's location and column 1 only the
 * file name of its certificate path; both report String as their class, and any other column
 * yields null.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ClientSSLCertificateTableModel extends AbstractRowsTableModel {
  final ClientSSLCertificatesSettingsPanel settingsPanel;

  public ClientSSLCertificateTableModel(ClientSSLCertificatesSettingsPanel settingsPanel, List locations) {
    // Sized to the incoming list so the cloning loop below does not grow it.
    super(new ArrayList(locations.size()));

    this.settingsPanel = settingsPanel;

    for (Iterator iterator = locations.iterator(); iterator.hasNext();) {
      ClientSSLCertificate clientSSLCertificate = (ClientSSLCertificate) iterator.next();
      rows.add(clientSSLCertificate.clone());
    }
  }

  public int getColumnCount() {
    return 2;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    ClientSSLCertificate clientSSLCertificate = (ClientSSLCertificate) rows.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return clientSSLCertificate.getLocation();
      case 1:
        if (clientSSLCertificate.getCertificatePath() != null) {
          // Shows only the last path element, e.g. a path of /certs/client.p12 is shown as
          // client.p12.
          return new File(clientSSLCertificate.getCertificatePath()).getName();
        }
        // An entry with no certificate path shows an empty cell rather than null.
        return "";
    }
    return null;
  }

  private static Class componentClass;
  public Class getColumnClass(int i) {
    switch (i) {
      case 0:
        // The component type of a String array is String.class; the result is cached in one static
        // field shared by both columns.
        return (componentClass == null ? (componentClass = new String[0].getClass().getComponentType()) : componentClass);
      case 1:
        return (componentClass == null ? (componentClass = new String[0].getClass().getComponentType()) : componentClass);
    }
    return null;
  }

  public String getColumnName(int i) {
    switch (i) {
      case 0:
        return "Host";
      case 1:
        return "Certificate";
    }
    return null;
  }

  public ClientSSLCertificate newRow() {
    // Returns a fresh, empty entry rather than a copy of an existing row.
    return new ClientSSLCertificate();
  }
}
