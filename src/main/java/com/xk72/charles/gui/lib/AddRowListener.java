/*
 * Action behind the Add button. It asks the table's EditableRowTableModel for a new row, then
 * either passes it to a RowEditor or appends it and starts editing a chosen column. The table's
 * model must be an EditableRowTableModel or the cast fails.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

final class AddRowListener implements ActionListener
{
   private JTable table;
   private RowEditor editor;
   private int column;

   AddRowListener(JTable table, RowEditor editor, int column)
   {
      this.table = table;
      this.editor = editor;
      this.column = column;
   }

   public void actionPerformed(ActionEvent evt)
   {
      EditableRowTableModel model = (EditableRowTableModel) table.getModel();
      // With an editor, the new row is only handed to editor.newRow; this code does not add it to
      // the model.
      if (editor != null)
      {
         Object newRow = model.newRow();
         editor.newRow(newRow, model);
      }
      else
      {
         // addRow's return value is used as the row index to select; for example a table of 3 rows
         // that gets row 3 then selects and edits cell (3, column).
         int row = model.addRow(model.newRow());
         table.grabFocus();
         if (column != -1)
         {
            table.changeSelection(row, column, false, false);
            table.editCellAt(row, column);
         }
      }
   }
}
