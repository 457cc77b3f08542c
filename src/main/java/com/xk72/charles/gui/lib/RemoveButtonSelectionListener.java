/*
 * Enables the Remove button while the table has at least one selected row and disables it
 * otherwise.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RemoveButtonSelectionListener implements ListSelectionListener
{
   private JTable table;
   private JButton button;

   RemoveButtonSelectionListener(JTable table, JButton button)
   {
      this.table = table;
      this.button = button;
   }

   public void valueChanged(ListSelectionEvent evt)
   {
      // Skips events fired while the user is still dragging a selection and acts once it settles.
      if (!evt.getValueIsAdjusting())
      {
         int row = table.getSelectedRow();
         if (row != -1)
         {
            button.setEnabled(true);
         }
         else
         {
            button.setEnabled(false);
         }
      }
   }
}
