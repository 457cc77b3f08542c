/*
 * Shows two transactions as one diff view. doView clones the first, attaches the second to the
 * clone under the Transaction.Diff property, and views only that clone, so the tab viewers reach
 * both sides through one Transaction. The constructor places a DiffGeneralPanel as the first tab
 * before the DiffTransactionTabs controller adds its own. The view menu binds the overview,
 * request and response actions to the menu shortcut with 1, 2 and 3.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionTabController;
import com.xk72.charles.gui.transaction.diff.viewers.DiffGeneralPanel;
import com.xk72.charles.gui.transaction.frames.AbstractTabbedModelViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralPanelFactory;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class TransactionDiffViewFrame extends AbstractTabbedModelViewFrame {

    TransactionTabController tabs;

    private static String DIFF_PROPERTY_KEY = "Transaction.Diff";

    public TransactionDiffViewFrame(NodeSelector selector) {
        super(selector);
        generalViewer = new DiffGeneralPanel(new GeneralPanelFactory(), new GeneralPanelFactory());
        tabbedPane.add(generalViewer.getComponent(), generalViewer.getTitle());
        tabs = new DiffTransactionTabs(this, tabbedPane);
    }

    /**
     * Only Transaction models are shown; anything else is rejected.
     */
    public final boolean accept(Object model) {
        return model instanceof Transaction;
    }

    /**
     * Tab index 1 always combines headers and body; any other tab follows the user-interface
     * setting from the configuration.
     */
    private void applyCombineHeaders(int selectedTab) {
        if (selectedTab == 1) {
            tabs.setCombineHeadersAndBody(true);
        } else {
            tabs.setCombineHeadersAndBody(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
        }
    }

    public final void clear() {
        super.clear();
        tabs.clearPanels();
    }

    public final boolean finish() {
        // If the superclass refuses to finish, the frame is left as is and false is passed on.
        if (!super.finish()) {
            return false;
        }
        clear();
        return true;
    }

    protected final void doView(Object models) {
        // Requires an array of at least two nodes, both Transactions; the first becomes the base
        // and the second the comparison.
        ModelNode[] m = (ModelNode[]) models;
        Transaction txa = (Transaction) m[0];
        Transaction txb = (Transaction) m[1];

        // The property is put on the clone rather than on txa itself.
        Transaction diff = (Transaction) txa.clone();
        diff.putProperty(DIFF_PROPERTY_KEY, txb);
        viewNodes(new ModelNode[]{diff});
    }

    protected final void addViewMenuItems(SwitchingMenu menu) {
        JMenuItem item = menu.add(overviewAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        item = menu.add(requestAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        item = menu.add(responseAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /**
     * These field initializers run after super(selector) returns and before the constructor body.
     */
    private final AbstractAction requestAction = new TransactionDiffViewFrameClosure2(this, "Request");

    private final AbstractAction responseAction = new TransactionDiffViewFrameClosure3(this, "Response");

}
