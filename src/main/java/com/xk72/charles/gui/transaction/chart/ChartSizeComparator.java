/*
 * Orders transactions by their total response size, smallest first. compare casts both arguments
 * to Transaction and delegates to a static helper.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class ChartSizeComparator implements Comparator {
   private static int compareSize(Transaction t1, Transaction t2) {
      long size1, size2;

      size1=t1.getTotalResponseSize();
      size2=t2.getTotalResponseSize();

      // Explicit comparisons avoid the overflow that returning a long difference as an int could
      // cause.
      if (size1<size2)
         return -1;
      else if (size1>size2)
         return 1;
      else
         return 0;
   }

   public final int compare(Object o1, Object o2) {
      return compareSize((Transaction)o1,(Transaction)o2);
   }
}
