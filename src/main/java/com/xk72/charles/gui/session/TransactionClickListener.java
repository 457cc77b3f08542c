/*
 * Double-clicking a transaction row toggles the navigation tab and then selects that transaction
 * in the frame.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransactionClickListener extends MouseAdapter {
  private AbstractSessionFrame frame;

  TransactionClickListener(AbstractSessionFrame paramAbstractSessionFrame) {
    this.frame= paramAbstractSessionFrame;
  }

  public final void mouseClicked(MouseEvent event) {
    // Clicks already consumed by another listener are skipped.
    if (event.isConsumed())
      return;

    if (event.getClickCount() == 2) {
      Navigator navigator = Navigator.of(event.getSource());
      ModelNode node = (ModelNode) navigator.valueAt(event.getX(), event.getY());
      // Clicks on empty space or on non-transaction nodes fall through unconsumed, so other
      // listeners still see them.
      if (node != null && node instanceof Transaction) {
        frame.toggleNavTab();
        frame.select(node);
        event.consume();
      }
    }
  }
}
