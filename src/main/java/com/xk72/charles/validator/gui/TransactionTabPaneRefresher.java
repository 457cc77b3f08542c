package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.transaction.TransactionTabController;

import javax.swing.JTabbedPane;

/**
 * Tab controller that refreshes the owning frame's view whenever its tabs change.
 */
final class TransactionTabPaneRefresher extends TransactionTabController {
  private ValidatorTransactionViewFrame frame;

  TransactionTabPaneRefresher(ValidatorTransactionViewFrame frame, JTabbedPane tabbedPane) {
    super(tabbedPane);
    this.frame = frame;
  }

  protected final void onTabsUpdated() {
    // The first update runs inside the superclass constructor, before frame is set.
    if (frame != null)
      frame.refreshView();
  }
}
