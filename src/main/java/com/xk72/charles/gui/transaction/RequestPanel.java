/*
 * Request side of the transaction view: a TransactionCombinedPanel titled Request that reports
 * message type 1 and pops up a TransactionViewerPopupMenu for the shown transaction.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class RequestPanel extends TransactionCombinedPanel {

  /**
   * Without a default viewer, the parent picks the first extended viewer, or else the first
   * regular one.
   */
  public RequestPanel(final List responses, final List extendedResponses) {
    super("Request", responses, extendedResponses);
  }

  public RequestPanel(final List responses, final List extendedResponses, final TransactionViewer defaultViewer) {
    super("Request", responses, extendedResponses, defaultViewer);
  }

  @Override
  protected final TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    return new TransactionViewerPopupMenu(transaction);
  }

  @Override
  protected final int getMessageType() {
    // Handed to the viewer tabs' display call together with the transaction by showNodes.
    return 1;
  }
}
