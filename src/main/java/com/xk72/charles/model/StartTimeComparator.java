/*
 * Orders Timed objects by ascending start time, e.g. 100 before 250, with equal times comparing as
 * 0; non-Timed arguments raise ClassCastException.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public final class StartTimeComparator implements Comparator {
	private static int compareStartTimes(Timed timed, Timed timed1) {
		long l = timed.getStartTime();
		long l1 = timed1.getStartTime();
		if (l < l1)
			return -1;
		return l <= l1 ? 0 : 1;
	}

	public final int compare(Object obj, Object obj1) {
		return compareStartTimes((Timed) obj, (Timed) obj1);
	}
}
