/*
 * Extends the add/remove table helper with Import and Export buttons below the standard ones.
 * Their actions are handled by separate listener classes that receive this panel. Two further
 * listeners keep the buttons' enabled state tied to the table: a selection listener drives Export,
 * and a property listener on the table's "enabled" flag drives both.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EditableRowTableModel;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ImportExportPanel extends AddRemoveTableHelper
{
   private RewriteTool tool;
   final RewriteTool$MySettingsPanel settingsPanel;

   ImportExportPanel(RewriteTool$MySettingsPanel panel, EditableRowTableModel model, RewriteTool rewriteTool)
   {
      super(model);
      this.settingsPanel = panel;
   }

   public final JPanel createButtonPanel()
   {
      JPanel p = super.createButtonPanel();
      JButton a_import = new JButton("Import");
      JButton a_export = new JButton("Export");
      a_import.addActionListener(new RewriteTool$MySettingsPanel$1$1(this));
      a_export.addActionListener(new RewriteTool$MySettingsPanel$1$2(this));
      // Import starts disabled only when the table is already disabled; later changes come from
      // EnabledChangeListener.
      if (!this.table.isEnabled())
      {
         a_import.setEnabled(false);
      }

      // Export starts disabled; SelectionButtonListener enables it once the table reports a
      // selected row.
      a_export.setEnabled(false);
      // The constraints put both buttons on a new row split between two cells, each with the
      // button minimum width.
      p.add(a_import, "newline,split 2, wmin button");
      p.add(a_export, "wmin button");
      this.table.getSelectionModel().addListSelectionListener(new SelectionButtonListener(this, a_export));
      this.table.addPropertyChangeListener("enabled", new EnabledChangeListener(this, a_import, a_export));
      return p;
   }
}
