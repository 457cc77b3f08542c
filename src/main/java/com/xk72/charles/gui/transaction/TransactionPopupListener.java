/*
 * Opens the owning panel's context menu on mouse press or release when the event is the platform's
 * popup trigger. Both are checked because platforms signal the trigger on different ones, and the
 * menu is built afresh for the owner's current transaction each time.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransactionPopupListener extends MouseAdapter {
  private TransactionCombinedPanel owner;

  TransactionPopupListener(final TransactionCombinedPanel transactionCombinedPanel) {
    super();
    owner = transactionCombinedPanel;
  }

  @Override
  public final void mousePressed(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

  private void showPopup(final MouseEvent e) {
    TransactionViewerPopupMenu popupMenu = owner.createPopupMenu(owner.transaction);
    popupMenu.show(e);
  }
}
