/*
 * Transaction-view frame that accepts any List object and returns a new ValidatorSummaryView from
 * scheduleRefresh to show combined validation counts.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.frames.AbstractTransactionViewFrame;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;

import java.util.List;

public final class SummaryViewFrame extends AbstractTransactionViewFrame {
  public SummaryViewFrame(final NodeSelector navigator) {
    super(navigator);
  }

  public final boolean accept(Object object) {
    return object instanceof List;
  }

  protected final TransactionDetailBase scheduleRefresh() {
    return new ValidatorSummaryView();
  }
}
