/*
 * Orders transactions by the duration that ChartDurationTableModel.getDuration computes, shortest
 * first: compare casts both arguments to Transaction and hands them to a static helper that
 * compares the two durations.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class ChartDurationComparator implements Comparator {
   private static int compareDuration(Transaction t1, Transaction t2) {
      long duration1, duration2;

      duration1=ChartDurationTableModel.getDuration(t1);
      duration2=ChartDurationTableModel.getDuration(t2);

      // Comparing explicitly, rather than returning the difference cast to int, keeps large long
      // durations from overflowing into a wrong sign.
      if (duration1<duration2)
         return -1;
      else if (duration1>duration2)
         return 1;
      else
         return 0;
   }

   public final int compare(Object o1, Object o2) {
      return compareDuration((Transaction)o1,(Transaction)o2);
   }
}
