/*
 * Builds the general, summary and layout tabs in the constructor and binds menu shortcuts to the
 * three tab actions. doView wraps a single node in a one-element array, so viewNodes always
 * receives an array.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public abstract class AbstractTransactionViewFrame
    extends AbstractTabbedModelViewFrame {
  public AbstractTransactionViewFrame(NodeSelector modelSelector) {
    super(modelSelector);
    // scheduleRefresh is called from this constructor, before the subclass constructor body runs,
    // so an override cannot rely on fields set there.
    addGeneralTab(scheduleRefresh());
    addSummaryTab();
    addOverviewTab();
  }

  protected abstract TransactionDetailBase scheduleRefresh();

  @Override protected void doView(Object object) {
    // Anything that is not a ModelNode array is cast to ModelNode, so any other type throws
    // ClassCastException.
    if (object instanceof ModelNode[]) {
      viewNodes( (ModelNode[]) object);
    }
    else {
      viewNodes(new ModelNode[] {
                        (ModelNode) object});
    }
  }

  /**
   * The menu shortcut key plus 1 selects the general tab through overviewAction, plus 2 the
   * summary tab, and plus 3 the tab built by addOverviewTab through chartAction.
   */
  @Override protected void addViewMenuItems(SwitchingMenu menu) {
    JMenuItem mi;
    mi = menu.add(overviewAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,
                                             Toolkit.getDefaultToolkit().
                                             getMenuShortcutKeyMask()));
    mi = menu.add(summaryAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,
                                             Toolkit.getDefaultToolkit().
                                             getMenuShortcutKeyMask()));
    mi = menu.add(chartAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,
                                             Toolkit.getDefaultToolkit().
                                             getMenuShortcutKeyMask()));
  }
}
