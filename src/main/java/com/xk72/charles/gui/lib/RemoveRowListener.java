/*
 * Action behind the Remove button. It removes every selected row from the table's
 * EditableRowTableModel, then selects a row near where the removed ones were, so repeated removes
 * can continue.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

final class RemoveRowListener implements ActionListener
{
   private JTable table;

   RemoveRowListener(JTable table)
   {
      this.table = table;
   }

   public void actionPerformed(ActionEvent evt)
   {
      EditableRowTableModel model;
      int [] rows = table.getSelectedRows();
      // With nothing selected, the click does nothing.
      if (rows.length > 0)
      {
         model = (EditableRowTableModel) table.getModel();

         model.removeRows(rows);

         // Example: removing rows 2 and 3 of 5 leaves 3 rows, and row 2 still exists, so it is
         // selected. Removing rows 3 and 4 of 5 leaves 3 rows, and 3 >= 3, so the last row, 2, is
         // selected. An emptied table gets no selection.
         int row = rows[0];
         if (row >= table.getRowCount())
         {
            if (table.getRowCount() > 0)
            {
               table.changeSelection(table.getRowCount() -  1, 0, false, false);
            }
         }
         else
         {
            table.changeSelection(row, 0, false, false);
         }
      }
   }
}
