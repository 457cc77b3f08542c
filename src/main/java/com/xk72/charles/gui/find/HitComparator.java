/*
 * Orders search hits by the newest transaction first, with timed nodes ahead of untimed ones. Ties
 * are then broken by hit kind (request header 1 up to response body 8), then by character offset,
 * then by the node's text.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Timed;

import java.util.Comparator;

final class HitComparator implements Comparator {
    private static int compareHits(SearchHit a, SearchHit b) {
        ModelNode aNode = a.getNode();
        ModelNode bNode = b.getNode();

        if (aNode instanceof Timed) {
            Timed aTimed = (Timed) aNode;
            if (bNode instanceof Timed) {
                Timed bTimed = (Timed) bNode;

                // A larger start time sorts earlier: 2000 comes before 1000.
                if (aTimed.getStartTime() < bTimed.getStartTime()) {
                    return 1;
                } else if (aTimed.getStartTime() > bTimed.getStartTime()) {
                    return -1;
                }
            } else {
                return -1;
            }
        } else if (bNode instanceof Timed) {
            return 1;
        }

        if (a.getKind() < b.getKind()) {
            return -1;
        } else if (a.getKind() > b.getKind()) {
            return 1;
        }

        if (a.getStart() < b.getStart()) {
            return -1;
        } else if (a.getStart() > b.getStart()) {
            return 1;
        }

        // Falls back to the node's text, which is the URL column in the table.
        int c = aNode.toString().compareTo(bNode.toString());
        if (c != 0) {
            return c;
        }

        if (a.getStart() < b.getStart()) {
            return -1;
        } else if (a.getStart() > b.getStart()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Casts without checking, so a list holding anything other than SearchHit fails with
     * ClassCastException.
     */
    public final int compare(Object a, Object b) {
        SearchHit ah = (SearchHit) a;
        SearchHit bh = (SearchHit) b;
        return compareHits(ah, bh);
    }
}
