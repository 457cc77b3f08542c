/*
 * JTable that holds its first column to the width of its content plus 15 pixels on each layout
 * pass and then applies an optional TableLayout.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class AddRemoveTableHelperClosure2 extends JTable {
   final AddRemoveTableHelper helper;
   final TableLayout tableLayout;

   AddRemoveTableHelperClosure2(AddRemoveTableHelper helper, TableModel model, TableLayout tableLayout) {
      super(model);
      this.helper = helper;
      this.tableLayout = tableLayout;
   }

   public void doLayout() {
      short padding = 15;
      byte columnIndex = 0;
      JTable table;
      // fix the first column to its content width plus padding
      int width = TableLayoutUtils.getColumnContentWidth(table = this, columnIndex) + padding;
      TableColumn column = table.getColumnModel().getColumn(columnIndex);
      column.setPreferredWidth(width);
      // Setting the maximum width too stops the column from widening when the table grows.
      column.setMaxWidth(width);
      // tableLayout may be null, in which case only the first column is fixed.
      if(this.tableLayout != null) {
         this.tableLayout.configure(this);
      }

      super.doLayout();
   }
}
