/*
 * Opens the owning panel's popup menu when a mouse press or release on a viewer is a popup
 * trigger, and builds a fresh menu from the panel's current transaction each time.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransactionPopupListener2 extends MouseAdapter {
    private TransactionViewPanel owner;

    TransactionPopupListener2(TransactionViewPanel owner) {
        this.owner = owner;
    }

    /**
     * Both press and release are checked because platforms differ on which of the two events is
     * the popup trigger.
     */
    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        // build up the popup menu
        TransactionViewerPopupMenu popupMenu = owner.createPopupMenu(owner.transaction);
        popupMenu.show(e);
    }
}
