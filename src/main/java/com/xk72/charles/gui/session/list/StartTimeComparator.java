/*
 * Defines the order of the sorted node list. Both arguments must implement Timed, or the casts
 * throw ClassCastException.
 */
package com.xk72.charles.gui.session.list;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Timed;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

/**
 * A <code>Comparator</code> which compares by start times, placing <code>Transaction</code>s before other nodes when start times are equal.
 */
public final class StartTimeComparator implements Comparator {
	private static int compareStartTimes(ModelNode a, ModelNode b) {
		long l1 = ((Timed) a).getStartTime();
		long l2 = ((Timed) b).getStartTime();
        if (l1 < l2) return -1;
        else if (l1 > l2) return 1;
        else {
            // With equal start times, a transaction sorts first. Two transactions, or two
            // non-transactions, compare equal.
            if (a instanceof Transaction) {
                if (!(b instanceof Transaction)) return -1;
            } else {
                if (b instanceof Transaction) return 1;
            }
            return 0;
        }
    }

    @Override
	public final int compare(Object a, Object b) {
		return compareStartTimes((ModelNode) a, (ModelNode) b);
	}
}
