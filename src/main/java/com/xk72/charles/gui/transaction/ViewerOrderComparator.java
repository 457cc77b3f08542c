/*
 * Sorts viewers by ascending getPosition, which TransactionViewerTabs uses to seed its tab order;
 * equal positions compare as equal, so the stable Collections.sort keeps them in list order.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.Comparator;

final class ViewerOrderComparator implements Comparator {
    private static int compareOrder(TransactionViewer v1, TransactionViewer v2) {
        int p1 = v1.getPosition();
        int p2 = v2.getPosition();

        // The positions are compared rather than subtracted, so extreme values cannot overflow the
        // result.
        if (p1 < p2) {
            return -1;
        } else if (p1 > p2) {
            return 1;
        } else {
            return 0;
        }
    }

    public final int compare(Object o1, Object o2) {
        TransactionViewer v1 = (TransactionViewer) o1;
        TransactionViewer v2 = (TransactionViewer) o2;

        return compareOrder(v1, v2);
    }
}
