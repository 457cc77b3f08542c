/*
 * Moves focus to the helper's table and selects the rows of each insert event, so a row added
 * through AddRowListener or by other code ends up selected.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableModelChangeListener implements TableModelListener {
   private AddRemoveTableHelper helper;

   TableModelChangeListener(AddRemoveTableHelper helper) {
      this.helper = helper;
   }

   public void tableChanged(TableModelEvent evt) {
      // Updates, deletes and structure changes are ignored. For example, an insert of rows 4 to 4
      // selects just row 4.
      if (evt.getType() == TableModelEvent.INSERT) {
         helper.table.grabFocus();
         helper.table.getSelectionModel().setSelectionInterval(evt.getFirstRow(), evt.getLastRow());
      }
   }
}
