/*
 * Frame that accepts any java.util.List as its node and shows it in a tree-table panel. It builds
 * a new TreeTablePanelBase each time scheduleRefresh is called.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.gui.transaction.general.TreeTablePanelBase;

import java.util.List;

public final class ListTransactionFrame extends AbstractTransactionViewFrame {
  public ListTransactionFrame(NodeSelector nodeSelector) {
    super(nodeSelector);
  }

  public final boolean accept(Object object) {
    return (object instanceof List);
  }

  private static TreeTablePanelBase createPanel() {
    return new TreeTablePanelBase();
  }

	protected final TransactionDetailBase scheduleRefresh() {
		// Returns a new instance on each call; the base class decides when to call it.
		return new TreeTablePanelBase();
	}
}
