/*
 * Orders type summaries by their accumulated total size, smallest first, by casting both arguments
 * to ChartTypeSummary.
 */
package com.xk72.charles.gui.transaction.chart;

import java.util.Comparator;

final class ChartTypeSizeComparator implements Comparator {
   private static int compareBucketSize(ChartTypeSummary bs1, ChartTypeSummary bs2) {
   	long size1, size2;
   
		size1=bs1.totalSize;
		size2=bs2.totalSize;
		
		if (size1<size2)
			return -1;
		else if (size1>size2)
			return 1;
		else
			return 0;
   }
   
   public final int compare(Object o1, Object o2) {
   	return compareBucketSize((ChartTypeSummary)o1,(ChartTypeSummary)o2);
   }
}
