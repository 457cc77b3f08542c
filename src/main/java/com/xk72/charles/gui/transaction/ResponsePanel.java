/*
 * Response side of the transaction view: a TransactionCombinedPanel titled Response that reports
 * message type 2 and pops up a TransactionViewerPopupMenu for the shown transaction.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class ResponsePanel extends TransactionCombinedPanel {

  /**
   * Without a default viewer, the parent picks the first extended viewer, or else the first
   * regular one.
   */
  public ResponsePanel(final List responses, final List extendedResponses) {
    super("Response", responses, extendedResponses);
  }

  public ResponsePanel(final List responses, final List extendedResponses, final TransactionViewer defaultViewer) {
    super("Response", responses, extendedResponses, defaultViewer);
  }

  @Override
  protected final TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    return new TransactionViewerPopupMenu(transaction);
  }

  @Override
  protected final int getMessageType() {
    // Handed to the viewer tabs' display call together with the transaction by showNodes.
    return 2;
  }
}
