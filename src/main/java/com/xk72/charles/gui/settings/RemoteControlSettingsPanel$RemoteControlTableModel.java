/*
 * Maps each NameValuePair row onto two columns: column 0 to its name and any other column to its
 * value. Edits are written straight into the pair, and then the model is marked dirty.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.NameValuePair;

import java.util.List;

/**
 * Users of the web interface: a username and a password per row.
 */
class RemoteControlSettingsPanel$RemoteControlTableModel extends AbstractRowsTableModel {
   private RemoteControlSettingsPanel panel;

   RemoteControlSettingsPanel$RemoteControlTableModel(RemoteControlSettingsPanel panel, List users) {
      super(users);
      this.panel = panel;
   }

   public int getColumnCount() {
      return 2;
   }

   public String getColumnName(int column) {
      return column == 0 ? "Username" : "Password";
   }

   public Object getValueAt(int row, int column) {
      NameValuePair user = (NameValuePair) getRowAt(row);
      return column == 0 ? user.getName() : user.getValue();
   }

   public boolean isCellEditable(int row, int column) {
      return true;
   }

   public void setValueAt(Object value, int row, int column) {
      NameValuePair user = (NameValuePair) getRowAt(row);
      if (column == 0) {
         // Values are cast to String, so the table must hand this model String values.
         user.setName((String) value);
      } else {
         user.setValue((String) value);
      }
      // The pair is changed in place, so the dirty mark is the step that records the edit with the
      // base model.
      setDirty();
   }

   public Object newRow() {
      return new NameValuePair();
   }
}
