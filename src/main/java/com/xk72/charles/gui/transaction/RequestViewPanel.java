/*
 * Sets up the shared split transaction view for the request side: the title "Request", its own
 * divider key, a plain popup menu, and a default index of 1.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class RequestViewPanel extends TransactionViewPanel {
    private static final String dividerKey = "TransactionViewPanel.requestSplitPane.dividerLocation";

    public RequestViewPanel(List headerViewers, List bodyViewers) {
        super("Request", headerViewers, bodyViewers);
    }

    protected final String getDividerKey() {
        return dividerKey;
    }

    protected final TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionViewerPopupMenu(transaction);
    }

    /**
     * showNodes passes this value to both tab sets as the index for each viewer's isApplicable and
     * display call.
     */
    protected final int getDefaultIndex() {
        return 1;
    }
}
