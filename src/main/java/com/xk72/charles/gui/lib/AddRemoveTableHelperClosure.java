/*
 * JTable that lets a TableLayout set its columns on every layout pass.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class AddRemoveTableHelperClosure extends JTable {
   final AddRemoveTableHelper helper;
   final TableLayout tableLayout;

   AddRemoveTableHelperClosure(AddRemoveTableHelper helper, TableModel model, TableLayout tableLayout) {
      super(model);
      this.helper = helper;
      this.tableLayout = tableLayout;
   }

   public void doLayout() {
      // Configured before super.doLayout, so the layout works from the column sizes just set.
      this.tableLayout.configure(this);
      super.doLayout();
   }
}
