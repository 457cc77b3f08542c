/*
 * Shows a TableSource's model in a JTable that remembers its column states, and adapts it to the
 * navigator methods. Each row's value is read from the model with column -1. Select asks the
 * source for the row and queues scrolling through RowScroller. Each finished selection change
 * fires the navigator's change listeners.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class TableNavigator extends Navigator implements ListSelectionListener {

  /**
   * Columns 3, 4, 7 and 8 share the leftover width by these weights, paired by position and
   * summing to 1.0. The two arrays must stay the same length.
   */
  final static int[] columnIndexes = new int[] { 3, 4, 7, 8 };
  final static float[] columnWeights = new float[] { 0.2f, 0.4f, 0.1f, 0.3f };
  protected JTable table;
  private TableSource source;

  public TableNavigator(TableSource source) {
    this.source = source;
    table = new MemoryJTable("NavigatorJTable.TABLE_COLUMN_STATES") {
      @Override
      protected void layoutColumns() {
        // Column 0 gets a fixed width and columns 1, 2, 5 and 6 fit sample text, so only the
        // weighted columns take up the spare space.
        TableLayoutUtils.fixFirstColumnWidth(this, 0, 21);
        TableLayoutUtils.fitColumnToValue(this, 1, 5, "999", true);
        TableLayoutUtils.fitColumnToValue(this, 2, 5, "POST", true);
        TableLayoutUtils.fitColumnToValue(this, 5, 5, "99999 ms", true);
        TableLayoutUtils.fitColumnToValue(this, 6, 5, "9999 bytes", true);
        // allocate the remaining column width by weight
        TableLayoutUtils.distributeWidths(this, columnIndexes, columnWeights);
      }
    };
    table.setModel(source.getModel());
    TableLayoutUtils.styleTable(table);
    // Same key that Navigator.of reads, so the table can be traced back to this navigator.
    table.putClientProperty("charles.Navigator", this);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // Rows are at least 20 pixels tall; a larger default row height is kept.
    table.setRowHeight(Math.max(table.getRowHeight(), 20));
  }

  @Override
  public final Object getSource() {
    return source;
  }

  @Override
  public final JComponent getComponent() {
    return table;
  }

  @Override
  public final Object valueAt(int x, int y) {
    int row = table.rowAtPoint(new Point(x, y));
    if (row != -1) {
      // Passes column -1 instead of a real column; what that returns is up to the source's model.
      return table.getModel().getValueAt(row, -1);
    } else {
      return null;
    }
  }

  @Override
  public final List getSelectedValues() {
    int[] rows = table.getSelectedRows();
    if (rows.length > 0) {
      List values = new ArrayList(rows.length);
      for (int i = 0; i < rows.length; i++) {
        values.add(table.getModel().getValueAt(rows[i], -1));
      }
      return values;
    } else {
      // No selection gives null, not an empty list.
      return null;
    }
  }

  @Override
  public final boolean select(Object value) {
    int row = source.rowOf(value);
    if (row != -1) {
      table.setRowSelectionInterval(row, row);
      // Scrolling is queued on the event dispatch thread through RowScroller and runs after the
      // current event has been handled.
      SwingUtilities.invokeLater(new RowScroller(this, row));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final void selectAt(int x, int y) {
    int row = table.rowAtPoint(new Point(x, y));
    // A row that is already selected leaves the selection alone, so a point inside a multi-row
    // selection keeps it.
    if (row != -1 && !table.isRowSelected(row)) {
      table.setRowSelectionInterval(row, row);
    }
  }

  // ListSelectionListener

  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events sent while a selection is still being adjusted, so listeners
    // fire once per finished change.
    if (e.getValueIsAdjusting()) {
      return;
    }

    fireStateChanged();
  }

  private void scrollToRow(int row) {
    Rectangle rect = new Rectangle(0, row * table.getRowHeight(), 1, table.getRowHeight());
    table.scrollRectToVisible(rect);
  }
}
