/*
 * Move-down action: shifts the table's selected rows one place down through the model's moveRows
 * and selects them again where they land.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class AddRemoveUpDownTableHelperClosure2 extends AbstractAction {
   final JTable table;

   AddRemoveUpDownTableHelperClosure2(JTable table) {
      this.table = table;
   }

   public final void actionPerformed(ActionEvent event) {
      int[] selectedRows = this.table.getSelectedRows();
      // Offset 1 moves each row down by one; rows already at the bottom block the whole move.
      int[] movedRows = ((EditableRowTableModel)this.table.getModel()).moveRows(selectedRows, 1);
      // Clearing first matters because the old indices now point at other rows; each new index is
      // then added as a one-row interval.
      this.table.getSelectionModel().clearSelection();

      for(int i = 0; i < movedRows.length; ++i) {
         this.table.getSelectionModel().addSelectionInterval(movedRows[i], movedRows[i]);
      }

   }
}
