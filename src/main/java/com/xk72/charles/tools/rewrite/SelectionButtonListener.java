/*
 * Enables the given button whenever the table has a selected row and disables it when the
 * selection is cleared. Events fired while the selection is still adjusting are ignored.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonListener implements ListSelectionListener
{
   private JButton button;
   private ImportExportPanel panel;

   SelectionButtonListener(ImportExportPanel panel, JButton button)
   {
      this.panel = panel;
      this.button = button;
   }

   public final void valueChanged(ListSelectionEvent event)
   {
      if (!event.getValueIsAdjusting())
      {
         this.button.setEnabled(this.panel.table.getSelectedRow() != -1);
      }
   }
}
