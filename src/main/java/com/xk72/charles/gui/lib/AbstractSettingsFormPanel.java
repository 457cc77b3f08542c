/*
 * Settings panel that edits one value at a time in a sub-dialog and serves as the row editor for
 * editable tables. Each edit first loads the value with setValue, then opens a
 * SettingsDialog$SubSettingsDialog over this panel. The change listener attached to it carries
 * either the row index and table model, or the list index, list and tool.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.Component;
import java.util.List;

public abstract class AbstractSettingsFormPanel extends SettingsPanel implements RowEditor {
   private Component parent;

   public AbstractSettingsFormPanel(String title, Component parent) {
      super(title);
      this.parent = parent;
   }

   public abstract Object getValue();

   public abstract void setValue(Object value);

   public void editRow(int row, EditableRowTableModel model) {
      this.openSubDialog(model.getRowAt(row), row, model);
   }

   public void newRow(Object value, EditableRowTableModel model) {
      // A new value has no row yet, so -1 is passed as its row index.
      this.openSubDialog(value, -1, model);
   }

   private void openSubDialog(Object value, int row, EditableRowTableModel model) {
      // The value is loaded before the dialog is built and shown, so the form opens already
      // holding it.
      this.setValue(value);
      SettingsDialog$SubSettingsDialog dialog;
      (dialog = new SettingsDialog$SubSettingsDialog(this.parent, this.getTitle(), this)).addChangeListener(new RowEditChangeListener(this, row, model));
      dialog.setVisible(true);
   }

   public void editDirect(Object value, List list, CharlesTool tool) {
      // indexOf compares with equals and gives -1 when the value is not in the list; the index is
      // passed to the listener as it is.
      int index = list.indexOf(value);
      this.setValue(value);
      SettingsDialog$SubSettingsDialog dialog;
      (dialog = new SettingsDialog$SubSettingsDialog(this.parent, this.getTitle(), this)).addChangeListener(new SettingsChangeListener(this, index, list, tool));
      dialog.setVisible(true);
   }
}
