/*
 * MemoryJTable subclass whose column layout gives column 0 half of the width and columns 1 and 2 a
 * quarter each.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.table.TableModel;

class ActiveConnectionsFrameClosure extends MemoryJTable {
   final ActiveConnectionsFrame frame;

   ActiveConnectionsFrameClosure(ActiveConnectionsFrame frame, TableModel model, String key) {
      super(model, key);
      this.frame = frame;
   }

   protected void layoutColumns() {
      // The fractions 0.5, 0.25 and 0.25 add up to 1 and cover the model's three columns.
      TableLayoutUtils.distributeWidths(this, new int[]{0, 1, 2}, new float[]{0.5F, 0.25F, 0.25F});
   }
}
