/*
 * Runnable queued by HostedViewer.selectMatch. On the event thread it focuses the host's editor,
 * then selects the text from the hit's start to its end.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;

final class MatchSelector implements Runnable {

    private HostedViewer viewer;
    private SearchHit match;

    MatchSelector(HostedViewer viewer, SearchHit match) {
        this.viewer = viewer;
        this.match = match;
    }

    public final void run() {
        viewer.host.getEditor().grabFocus();
        viewer.host.getEditor().select(match.getStart(), match.getEnd());
    }
}
