/*
 * Chart model that groups transactions by the base content type of the response header. It shows
 * one row per type, largest total size first, plus a footer with the overall size. update builds
 * the per-type summaries along with the maximum and total sizes. getRowCount and getValueAt are
 * overridden to read those summaries instead of the transaction list.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartTypeTableModel extends AbstractChartTableModel {
  final PercentFormatter formatter = new PercentFormatter();
  /**
   * Per-type summaries from the last update. The list starts empty, so the table has only its
   * footer row before any view.
   */
  private List types = Collections.EMPTY_LIST;
  long totalSize;
  long maxSize;

  private static final String[] COLUMN_NAMES = new String[] {"Type", "Size"};
  private static final Class[] COLUMN_CLASSES = new Class[] {String.class, ChartTypeRow.class};

  public ChartTypeTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, 1);
    info = new ChartTypeRow(this);
  }

  protected void update() {
    // Aggregate response sizes and counts per content type
    Map typesMap = new HashMap();
    for (Iterator i = transactions.iterator(); i.hasNext(); ) {
      Transaction tx = (Transaction)i.next();
      Fields hdr = tx.getResponseHeader();
      // Transactions without a response header are left out of every type and out of the totals.
      if (hdr != null) {
        String contentType = ContentTypes.getBaseContentType(hdr);
        ChartTypeSummary type = (ChartTypeSummary)typesMap.get(contentType);
        if (type == null) {
          type = new ChartTypeSummary(this, contentType);
          typesMap.put(contentType, type);
        }
        long txSize = tx.getTotalResponseSize();
        type.totalSize += txSize;
        type.count += 1;
      }
    }

    // The map's order is discarded; sorting by size and then reversing puts the largest type
    // first.
    types = new ArrayList(typesMap.values());
    Collections.sort(types, new ChartTypeSizeComparator());
    Collections.reverse(types);
    int numTxs = types.size();
    maxSize = 0;
    totalSize = 0;
    for (int i = 0; i < numTxs; i++) {
      ChartTypeSummary type = (ChartTypeSummary)types.get(i);
      long size = type.totalSize;
      if (size > maxSize) {
        maxSize = size;
      }
      totalSize += size;
    }
  }

  public int getRowCount() {
    return types.size() + footerRows;
  }

  public Object getValueAt(int row, int col) {
    if (row < types.size()) {
      ChartTypeSummary type = (ChartTypeSummary)types.get(row);
      switch (col) {
        // Column 0 shows the summary's label. Column 1 returns the shared row object, reloaded
        // with this summary.
        case 0: return type.label;
        case 1:
          ((ChartTypeRow)info).loadBucket(type);
          return info;
      }
      return type;
    } else {
      return getFooterValueAt(row - types.size(), col);
    }
  }

  protected Object getFooterValueAt(int row, int col) {
    switch (col) {
      // The footer label sits in column 0 here because this table has no number column.
      case 0: return "Total Size";
      case 1:
        if (totalSize != 0) {
          return formatter.formatBytes(totalSize);
        }
    }
    return null;
  }
}
