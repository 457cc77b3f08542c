/*
 * Frame for Path nodes. It pairs accept, which admits only Path, with an OverviewPanel detail view
 * whose setNodes casts the first node to Path.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.general.OverviewPanel;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.gui.transaction.general.TreeTablePanelBase;
import com.xk72.charles.model.Path;

/**
 * This frame is used to show a path
 */
public final class PathTransactionFrame extends AbstractTransactionViewFrame {
  public PathTransactionFrame(NodeSelector nodeSelector) {
    super(nodeSelector);
  }

  public final boolean accept(Object object) {
    return (object instanceof Path);
  }

  private static TreeTablePanelBase createPanel() {
    return new OverviewPanel();
  }

	protected final TransactionDetailBase scheduleRefresh() {
		// Returns a new OverviewPanel on each call; its first-node cast depends on accept having
		// let only a Path through.
		return new OverviewPanel();
	}
}
