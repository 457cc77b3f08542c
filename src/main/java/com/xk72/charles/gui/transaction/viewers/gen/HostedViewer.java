/*
 * Base for viewers whose content lives in a host container's editor. Search hits of kinds 2 and 8
 * map to 0. selectMatch queues a MatchSelector on the Swing event thread to focus the editor and
 * select the hit, and scroll listeners go on that same editor.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.ViewerContainer;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;

import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public abstract class HostedViewer extends AsyncTransactionViewer {

    protected ViewerContainer host;

    public HostedViewer(ViewerContainer host) {
        this.host = host;
    }

    /**
     * Errors are turned into a message result.
     */
    protected final ViewerResult logError(String message) {
        return messageResult(message);
    }

    public final Integer findMatch(SearchHit searchHit) {
        if (searchHit.getKind() == 2 || searchHit.getKind() == 8) {
            return new Integer(0);
        } else {
            return null;
        }
    }

    public final void selectMatch(SearchHit searchHit) {
        SwingUtilities.invokeLater(new MatchSelector(this, searchHit));
    }

    public final void addScrollListener(MouseListener listener) {
        host.getEditor().addMouseListener(listener);
    }
}
