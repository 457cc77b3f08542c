/*
 * Table model for the protocol list, with one row per protocol key. Column 0 is an editable check
 * box bound to the active flag of the panel's settings object at the same index. Column 1 is the
 * read-only label. Edits go straight into the panel's configs array and stay in memory until the
 * panel saves.
 */
package com.xk72.charles.gui.settings;

import com.xk72.proxy.MutableProxySettings;

import javax.swing.table.AbstractTableModel;

class ExternalProxySettingsPanel$ProxyTypesTableModel extends AbstractTableModel {

  final ExternalProxySettingsPanel panel;

  public ExternalProxySettingsPanel$ProxyTypesTableModel(ExternalProxySettingsPanel panel) {
    super();
    this.panel = panel;
  }

  public int getColumnCount() {
    return 2;
  }

  public int getRowCount() {
    return ExternalProxySettingsPanel.protocolKeys.length;
  }

  public Object getValueAt(int r, int c) {
    switch (c) {
      case 0:
        MutableProxySettings config = this.panel.configs[r];
        if (config.isActive()) return Boolean.TRUE; else return Boolean.FALSE;
      case 1:
        return ExternalProxySettingsPanel.protocolLabels[r];
      default:
        return null;
    }
  }

  public void setValueAt(Object value, int r, int c) {
    if (c == 0) {
      // The cast relies on column 0 reporting Boolean.class, so the table's check box editor
      // supplies a Boolean value.
      this.panel.configs[r].setActive((Boolean) value);
    }
  }

  public Class getColumnClass(int c) {
    switch (c) {
      case 0:
        return Boolean.class;
      case 1:
        return String.class;
      default:
        return null;
    }
  }

  public boolean isCellEditable(int r, int c) {
    if (c == 0) return true; else return false;
  }
}
