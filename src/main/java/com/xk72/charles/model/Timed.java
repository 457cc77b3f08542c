/*
 * Declares start and end times as longs for timed model objects.
 */
package com.xk72.charles.model;

public interface Timed {
	long getStartTime();

	long getEndTime();
}
