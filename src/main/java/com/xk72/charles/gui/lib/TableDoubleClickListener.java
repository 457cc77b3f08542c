/*
 * Opens a row in the helper's RowEditor on a double-click. buildUi adds it only when an editor is
 * set.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableDoubleClickListener extends MouseAdapter
{
   private AddRemoveTableHelper helper;

   TableDoubleClickListener(AddRemoveTableHelper helper) {
      this.helper = helper;
   }

   public void mouseClicked(MouseEvent evt) {
      // A click count above 1 covers double and faster multi-clicks; a click below the last row
      // gives -1 and is ignored.
      if (evt.getClickCount() > 1) {
         int row = helper.table.rowAtPoint(evt.getPoint());
         if (row != -1) {
            helper.editor.editRow(row, helper.model);
         }
      }
   }
}
