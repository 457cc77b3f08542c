/*
 * Tabbed frame for one ValidatorTransaction: a Validator tab wrapping TransactionDetailView comes
 * first, then request and response tabs managed by a TransactionTabPaneRefresher, which calls
 * refreshView on this frame when its tabs are updated. View-menu actions and find results select
 * those tabs, and finish and clear also consult the validation panel.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.SearchablePanel;
import com.xk72.charles.gui.transaction.TransactionTabController;
import com.xk72.charles.gui.transaction.frames.AbstractTabbedModelViewFrame;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.Toolkit;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class ValidatorTransactionViewFrame extends AbstractTabbedModelViewFrame {
  ValidationPanel validatorView;
  TransactionTabController transactionTabs;
  private AbstractAction validatorAction = new AbstractAction("Validator") {
    public void actionPerformed(ActionEvent e) {
      tabbedPane.setSelectedComponent(validatorView.getComponent());
    }
  };
  /**
   * The panel is looked up when the action fires, so it follows whichever request and response
   * panels are active at that moment.
   */
  private final AbstractAction requestAction = new AbstractAction("Request") {
    public void actionPerformed(ActionEvent actionEvent) {
      tabbedPane.setSelectedComponent(transactionTabs.getFirstActivePanel().getView());
    }
  };
  private final AbstractAction responseAction = new AbstractAction("Response") {
    public void actionPerformed(ActionEvent actionEvent) {
      tabbedPane.setSelectedComponent(transactionTabs.getSecondActivePanel().getView());
    }
  };

  /**
   * The validator tab is added before the refresher exists, so it precedes any tabs the refresher
   * adds.
   */
  public ValidatorTransactionViewFrame(final NodeSelector nodeSelector) {
    super(nodeSelector);
    validatorView = new ValidationPanel(new TransactionDetailView(), nodeSelector);
    tabbedPane.add(validatorView.getTitle(), validatorView.getComponent());

    transactionTabs = new TransactionTabPaneRefresher(this, tabbedPane);
  }

  public final boolean accept(Object object) {
    return object instanceof ValidatorTransaction;
  }

  /**
   * Kinds 1 and 2 select and search the first active panel, kinds 4 and 8 the second; any other
   * kind only displays the hit's node.
   */
  public final void showFindResult(SearchHit result) {
    view(result.getNode());
    switch (result.getKind()) {
      case 1:
      case 2:
          {
        final SearchablePanel panel = transactionTabs.getFirstActivePanel();
        tabbedPane.setSelectedComponent(panel.getView());
        panel.search(result);
        break;
      }
      case 4:
      case 8:
          {
        final SearchablePanel panel = transactionTabs.getSecondActivePanel();
        tabbedPane.setSelectedComponent(panel.getView());
        panel.search(result);
        break;
      }
    }
  }

  /**
   * Shortcuts are the platform menu modifier plus 1, 2 and 3 for Validator, Request and Response.
   */
  protected final void addViewMenuItems(SwitchingMenu viewMenu) {
    JMenuItem menuItem = viewMenu.add(validatorAction);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    menuItem = viewMenu.add(requestAction);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    menuItem = viewMenu.add(responseAction);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  }

  /**
   * Expects a single ModelNode; any other object fails the cast.
   */
  protected final void doView(Object modelNode) {
    viewNodes(new ModelNode[]{(ModelNode) modelNode});
  }

  /**
   * Removal events are ignored here.
   */
  public final void onNodeRemoved(ModelEvent modelEvent) {
  }

  /**
   * The panel is asked only after the base class agrees to finish, and either can veto closing.
   */
  public final boolean finish() {
    if (!super.finish()) {
      return false;
    }
    return validatorView.canClose();
  }

  public final void clear() {
    super.clear();
    validatorView.clear();
  }
}
