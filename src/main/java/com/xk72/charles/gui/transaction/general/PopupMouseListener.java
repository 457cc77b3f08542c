/*
 * Mouse listener that opens a context menu for the nodes of a TransactionPanel. It reads the
 * panel's public nodes array when a popup trigger arrives. With one node, the menu is chosen by
 * node type; with several, a shared multi-node menu is used.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupMouseListener extends MouseAdapter {
  private TransactionPanel owner;

  PopupMouseListener(TransactionPanel owner) {
    this.owner = owner;
  }

  public final void mousePressed(MouseEvent mouseEvent) {
    // Both press and release are checked because Swing platforms differ in which of the two
    // reports isPopupTrigger.
    if(mouseEvent.isPopupTrigger()) {
      showPopup(mouseEvent);
    }
  }

  public final void mouseReleased(MouseEvent mouseEvent) {
    if(mouseEvent.isPopupTrigger()) {
      showPopup(mouseEvent);
    }
  }

  private void showPopup(MouseEvent mouseEvent) {
    // A null array shows nothing. A single node of a type other than Transaction, Path or Host
    // also shows nothing.
    if(owner.nodes != null) {
      if(owner.nodes.length == 1) {
        ModelNode node = owner.nodes[0];
        // Transaction is tested first, so a node that matches more than one type gets the
        // transaction menu.
        if(node instanceof Transaction) {
          (new TransactionViewerPopupMenu((Transaction)node)).show(mouseEvent);
        } else if(node instanceof Path) {
          (new PathPopupMenu((Path)node, null)).show(mouseEvent);
        } else if(node instanceof Host) {
          (new HostPopupMenu((Host)node, null)).show(mouseEvent);
        }
      } else {
        (new MultipleNodePopupMenu(owner.nodes, null)).show(mouseEvent);
      }
    }
  }
}
