/*
 * Chart model that lists transactions by duration, longest first, with no footer rows. update also
 * records the longest duration found in maxDuration.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Collections;

public class ChartDurationTableModel extends AbstractChartTableModel {
  long maxDuration;

  private static final String[] COLUMN_NAMES = new String[] {"#", "Resource", "Duration"};
  private static final Class[] COLUMN_CLASSES = new Class[] {Integer.class, Transaction.class, ChartDurationRow.class};

  /**
   * A transaction with no end time (0) counts as zero duration. Example: start 1000 and end 1250
   * give 250.
   */
  static long getDuration(Transaction tx) {
    if (tx.getEndTime() != 0) {
      return tx.getEndTime() - tx.getStartTime();
    } else {
      return 0;
    }
  }

  public ChartDurationTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, 0);
    this.info = new ChartDurationRow(this);
  }

  protected void update() {
    // Sorting by the comparator and then reversing gives descending order.
    Collections.sort(transactions, new ChartDurationComparator());
    Collections.reverse(transactions);
    int numTxs = transactions.size();
    maxDuration = 0;
    for (int i = 0; i < numTxs; i++) {
      Transaction tx = (Transaction)transactions.get(i);
      long duration = getDuration(tx);
      if (duration > maxDuration) {
        maxDuration = duration;
      }
    }
  }

  protected Object getFooterValueAt(int row, int col) {
    return null;
  }
}
