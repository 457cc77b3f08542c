/*
 * Mouse listener for a table header that calls the HeaderActionTableModel's onFirstColumnClick
 * when a press lands on the column that is model column 0.
 */
package com.xk72.charles.gui.lib;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderClickListener extends MouseAdapter {
   private HeaderActionTableModel listener;
   private AddRemoveTableHelper helper;

   HeaderClickListener(AddRemoveTableHelper helper, HeaderActionTableModel listener) {
      this.helper = helper;
      this.listener = listener;
   }

   public void mousePressed(MouseEvent event) {
      Point p = new Point(event.getX(), event.getY());
      // Header and table share x coordinates, so the table's columnAtPoint finds the header
      // column; -1 means the press missed every column.
      int col = helper.table.columnAtPoint(p);
      if (col != -1) {
         // Converts view to model index, so model column 0 still triggers after the user drags
         // columns into a new order.
         int realIndex = helper.table.convertColumnIndexToModel(col);
         if (realIndex == 0) {
            listener.onFirstColumnClick();
         }
      }
   }
}
