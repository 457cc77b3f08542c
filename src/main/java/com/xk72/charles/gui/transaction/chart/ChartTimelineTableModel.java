/*
 * Chart model that orders transactions by start time and tracks the span from the earliest start
 * to the latest end, which getMinStart and getMaxEnd expose. Its one footer row shows that span as
 * the total duration, followed by an ellipsis when any transaction had not finished at the last
 * update.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;

import java.util.Collections;

public class ChartTimelineTableModel extends AbstractChartTableModel {
  long minStart;
  long maxEnd;
  private boolean active;
  /**
   * Buffer reused for the footer text and cleared on each call.
   */
  private StringBuffer buf = new StringBuffer();
  final PercentFormatter formatter = new PercentFormatter();

  private static final String[] COLUMN_NAMES = new String[] {"#", "Resource", "Timeline"};
  private static final Class[] COLUMN_CLASSES = new Class[] {Integer.class, Transaction.class, ChartTimelineRow.class};

  public ChartTimelineTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, 1);
    this.info = new ChartTimelineRow(this);
  }

  protected void update() {
    Collections.sort(transactions, new StartTimeComparator());
    int numTxs = transactions.size();
    // minStart starts at the largest long, so the first transaction always lowers it; with no
    // transactions it stays there.
    minStart = Long.MAX_VALUE;
    maxEnd = 0;
    for (int i = 0; i < numTxs; i++) {
      Transaction tx = (Transaction)transactions.get(i);
      if (tx.getStartTime() < minStart) {
        minStart = tx.getStartTime();
      }
      // An end time of 0 pins maxEnd at the largest long, and no later end can lower it.
      if (tx.getEndTime() == 0) {
        maxEnd = Long.MAX_VALUE;
      } else if (tx.getEndTime() > maxEnd) {
        maxEnd = tx.getEndTime();
      }
    }
    // A transaction still in progress extends the timeline up to now
    if (maxEnd == Long.MAX_VALUE) {
      maxEnd = System.currentTimeMillis();
      active = true;
    } else {
      active = false;
    }
  }

  protected Object getFooterValueAt(int row, int col) {
    switch (col) {
      case 1: return "Total Duration";
      case 2:
        // Example: an earliest start of 1000 and a latest end of 4500 pass 3500 to appendDuration.
        // When a transaction had no end time, the end is the time update ran and "..." is
        // appended.
        if (maxEnd != 0) {
          buf.setLength(0);
          PercentFormatter.appendDuration(buf, maxEnd - minStart);
          if (active) {
            buf.append("...");
          }
          return buf.toString();
        }
    }
    return null;
  }

  public long getMaxEnd() {
    return maxEnd;
  }

  public long getMinStart() {
    return minStart;
  }
}
