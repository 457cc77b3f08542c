/*
 * Keeps the Import and Export buttons in step with the table's enabled property. Disabling the
 * table disables both buttons; enabling it turns Import back on and turns Export on only if a row
 * is selected.
 */
package com.xk72.charles.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

final class EnabledChangeListener implements PropertyChangeListener
{
   private JButton importButton;
   private JButton exportButton;
   private ImportExportPanel panel;

   EnabledChangeListener(ImportExportPanel panel, JButton importButton, JButton exportButton)
   {
      this.panel = panel;
      this.importButton = importButton;
      this.exportButton = exportButton;
   }

   public final void propertyChange(PropertyChangeEvent event)
   {
      // Relies on being registered for the boolean "enabled" property, as
      // ImportExportPanel.createButtonPanel does, so the new value is a Boolean.
      Boolean enabled = (Boolean)event.getNewValue();
      if (enabled.booleanValue())
      {
         this.importButton.setEnabled(true);
         // getSelectedRow returns -1 when nothing is selected, which keeps Export disabled after a
         // re-enable with no selection.
         this.exportButton.setEnabled(this.panel.table.getSelectedRow() != -1);
      }
      else
      {
         this.importButton.setEnabled(false);
         this.exportButton.setEnabled(false);
      }
   }
}
