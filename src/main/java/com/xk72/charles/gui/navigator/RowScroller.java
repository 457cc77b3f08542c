/*
 * Deferred task that scrolls the navigator's table so one row becomes visible.
 */
package com.xk72.charles.gui.navigator;

import java.awt.Rectangle;

final class RowScroller implements Runnable {

  private int row;
  private TableNavigator table;

  RowScroller(TableNavigator table, int row) {
    this.table = table;
    this.row = row;
  }

  @Override
  public final void run() {
    // Row 10 with 20-pixel rows gives a 1-pixel-wide rectangle spanning y 200 to 220.
    Rectangle rect = new Rectangle(0, row * table.table.getRowHeight(), 1, table.table.getRowHeight());
    table.table.scrollRectToVisible(rect);
  }

}
