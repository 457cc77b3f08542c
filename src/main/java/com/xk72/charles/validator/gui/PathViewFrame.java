/*
 * Transaction-view frame that accepts only Path objects and returns a new PathDetailView from
 * scheduleRefresh, so a path is shown with its host, full path name and validation totals.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.frames.AbstractTransactionViewFrame;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.model.Path;

public final class PathViewFrame extends AbstractTransactionViewFrame {
  public PathViewFrame(final NodeSelector mainFrame) {
    super(mainFrame);
  }

  public final boolean accept(Object object) {
    return object instanceof Path;
  }

  protected final TransactionDetailBase scheduleRefresh() {
    return new PathDetailView();
  }
}
