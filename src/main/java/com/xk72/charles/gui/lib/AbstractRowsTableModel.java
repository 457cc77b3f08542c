/*
 * Editable table model backed by a list of row objects that the caller supplies and that the model
 * uses directly, without copying. Every change to the rows marks the model dirty and fires the
 * matching table event. Subclasses provide the columns and newRow.
 */
package com.xk72.charles.gui.lib;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowsTableModel extends AbstractTableModel implements EditableRowTableModel, Dirtyable {
   protected boolean dirty;
   protected List rows;

   public AbstractRowsTableModel(List rows) {
      this.rows = rows;
   }

   public final int getRowCount() {
      return this.rows.size();
   }

   public abstract Object newRow();

   public final int addRow(Object row) {
      this.rows.add(row);
      this.setDirty();
      this.fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
      return this.rows.size() - 1;
   }

   public final void removeRows(int[] indices) {
      // Sorts the caller's array in place and deletes from the highest index down, so the lower
      // indices stay valid; indices out of range are skipped. Example: {3,1} becomes {1,3}, and
      // row 3 is removed before row 1.
      Arrays.sort(indices);

      for(int i = indices.length - 1; i >= 0; --i) {
         int index;
         if((index = indices[i]) >= 0 && index < this.rows.size()) {
            this.rows.remove(index);
            this.setDirty();
            this.fireTableRowsDeleted(index, index);
         }
      }

   }

   /**
    * No range check here, unlike removeRows: an invalid index makes the list throw.
    */
   public final void removeRow(int index) {
      this.rows.remove(index);
      this.setDirty();
      this.fireTableRowsDeleted(index, index);
   }

   /**
    * Returns the live backing list; changes made through it fire no events and leave the dirty
    * flag alone.
    */
   public final List getRows() {
      return this.rows;
   }

   public final Object getRowAt(int index) {
      return index < this.rows.size()?this.rows.get(index):null;
   }

   public void setRowAt(int index, Object row) {
      if(index < this.rows.size()) {
         this.rows.set(index, row);
         this.setDirty();
         this.fireTableRowsUpdated(index, index);
      }

   }

   /**
    * Moves the given rows by offset, clamped to the table bounds, and returns their new indices in
    * ascending order; the caller's array is sorted and overwritten.
    */
   public int[] moveRows(int[] indices, int offset) {
      Arrays.sort(indices);
      int i;
      int from;
      int to;
      if(offset < 0) {
         // Works from the top row down and stops at the first row that cannot move, so a selection
         // touching the top stays put as a whole. Example: {1,2} with -1 gives {0,1}, but {0,2}
         // with -1 moves nothing.
         for(i = 0; i < indices.length && (to = Math.max((from = indices[i]) + offset, 0)) != from; ++i) {
            this.rows.add(to, this.rows.remove(from));
            indices[i] = to;
         }
      } else {
         // Mirror of the upward case: works from the bottom row up, clamped to the last row.
         for(i = indices.length - 1; i >= 0 && (to = Math.min((from = indices[i]) + offset, this.rows.size() - 1)) != from; --i) {
            this.rows.add(to, this.rows.remove(from));
            indices[i] = to;
         }
      }

      // Marked dirty and refreshed even when no row moved.
      this.setDirty();
      this.fireTableDataChanged();
      return indices;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public void setDirty() {
      this.setDirty(true);
   }
}
