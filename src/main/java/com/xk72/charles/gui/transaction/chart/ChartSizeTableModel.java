/*
 * Chart model that lists transactions by total response size, largest first, with one footer row
 * showing the summed size. update records the largest size in maxSize and the sum in totalSize.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.model.Transaction;

import java.util.Collections;

public class ChartSizeTableModel extends AbstractChartTableModel {
  final PercentFormatter formatter = new PercentFormatter();
  private long totalSize;
  long maxSize;

  private static final String[] COLUMN_NAMES = new String[] {"#", "Resource", "Size"};
  private static final Class[] COLUMN_CLASSES = new Class[] {Integer.class, Transaction.class, ChartSizeRow.class};

  public ChartSizeTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, 1);
    this.info = new ChartSizeRow(this);
  }

  protected void update() {
    Collections.sort(transactions, new ChartSizeComparator());
    // Reversing the comparator's order puts the largest responses first.
    Collections.reverse(transactions);
    int numTxs = transactions.size();
    totalSize = 0;
    maxSize = 0;
    for (int i = 0; i < numTxs; i++) {
      Transaction tx = (Transaction)transactions.get(i);
      long size = tx.getTotalResponseSize();
      if (size > maxSize) {
        maxSize = size;
      }
      totalSize += size;
    }
  }

  protected Object getFooterValueAt(int row, int col) {
    switch (col) {
      case 1: return "Total Size";
      case 2:
        // A zero total leaves the footer size cell blank, and footer columns other than 1 and 2
        // are null.
        if (totalSize != 0) {
          return formatter.formatBytes(totalSize);
        }
    }
    return null;
  }
}
