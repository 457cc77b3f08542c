/*
 * Tab controller that redraws its owning transaction frame whenever its tabs change.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.TransactionTabController;

import javax.swing.JTabbedPane;

final class TransactionTabs extends TransactionTabController {
  private TransactionViewFrame owner;

  TransactionTabs(TransactionViewFrame owner, JTabbedPane tabbedPane) {
    super(tabbedPane);
    this.owner = owner;
  }

  protected final void onTabsUpdated() {
    // The owner is assigned only after the superclass constructor returns, so any update fired
    // during construction sees null and is skipped.
    if (owner != null) owner.refreshView();
  }
}
