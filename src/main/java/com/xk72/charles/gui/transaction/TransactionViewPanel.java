/*
 * Shows one transaction in a vertical split, with the header viewers in a tab set on top and the
 * body viewers in a tab set below. showNodes stores the first node as the transaction and hands
 * it, with the subclass's default index, to both sets. A search hit goes to one set according to
 * its kind, and the panel can close only if both sets agree. A single popup listener is shared by
 * every viewer in both sets.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The request and response panels extend this class
 */
public abstract class TransactionViewPanel extends TitledTransactionPanel implements SearchablePanel {
    private JSplitPane splitPane;

    private TransactionViewerTabs leftViewers;
    private TransactionViewerTabs rightViewers;

    // panels use this to get the selected transaction if required (as in showing popups)
    Transaction transaction;

    public TransactionViewPanel(String title, List headerViewers, List bodyViewers) {
        this.title = title;

        // getDividerKey is called here, while the superclass is still being constructed, so an
        // override must not depend on its own instance fields; both subclasses return a static
        // constant.
        splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, getDividerKey(), 100);
        splitPane.putClientProperty("myClientProperty", this);

        leftViewers = new TransactionViewerTabs(headerViewers);
        rightViewers = new TransactionViewerTabs(bodyViewers);

        // Because they are added in this order, the header tabs form the top half of the split and
        // the body tabs the bottom half.
        splitPane.add(leftViewers.getComponent());
        splitPane.add(rightViewers.getComponent());

        // listen for popups
        MouseListener popupListener = new TransactionPopupListener2(this);
        // Both sets of tabs get the popup listener.
        addMouseListener(popupListener);
    }

    /**
     * When the inherited component is set, a new wrapper panel is built on every call with that
     * component above the split pane; otherwise the split pane is returned on its own.
     */
    public final Component getView() {
        if (component != null) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(component, BorderLayout.NORTH);
            panel.add(splitPane, BorderLayout.CENTER);
            panel.putClientProperty("myClientProperty", this);
            return panel;
        } else {
            return splitPane;
        }
    }

    private static int getZeroIndex() {
        return 0;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException, and a first node that is not a
     * Transaction throws ClassCastException; any later nodes are ignored.
     */
    public final void showNodes(ModelNode[] nodes) {
        // only the first node is shown
        Transaction transaction = (Transaction) nodes[getZeroIndex()];
        int defaultIndex = getDefaultIndex();

        updateViewers(transaction, defaultIndex);
    }

    protected abstract int getDefaultIndex();

    private void updateViewers(Transaction transaction, int defaultIndex) {
        // The transaction is kept here so the popup listener can build its menu for the
        // transaction now on screen.
        this.transaction = transaction;
        leftViewers.display(transaction, defaultIndex);
        rightViewers.display(transaction, defaultIndex);
    }

    /**
     * Each hit searches only one tab set; inside that set, highlight picks the shown viewer with
     * the highest score.
     */
    public final void search(SearchHit search) {
        // kinds 1 and 4 are searched in the upper viewers, all others in the lower ones
        if ((search.getKind() == 1) || (search.getKind() == 4)) {
            leftViewers.highlight(search);
        } else {
            rightViewers.highlight(search);
        }
    }

    /**
     * Messages all the content viewers to refresh
     */
    public final void clear() {
        leftViewers.clearSelection();
        rightViewers.clearSelection();
    }

    private void addMouseListener(MouseListener listener) {
        leftViewers.addMouseListener(listener);
        rightViewers.addMouseListener(listener);
    }

    /**
     * The header tabs are asked first; if they refuse, the body tabs are never asked.
     */
    public final boolean canClose() {
        if (!leftViewers.canClose()) {
            return false;
        }
        if (!rightViewers.canClose()) {
            return false;
        }
        return true;
    }

    private boolean isLoaded() {
        return leftViewers.isLoaded() && rightViewers.isLoaded();
    }

    private void setLoaded(boolean loaded) {
        leftViewers.setLoaded(loaded);
        rightViewers.setLoaded(loaded);
    }

    protected abstract String getDividerKey();

    protected abstract TransactionViewerPopupMenu createPopupMenu(Transaction transaction);
}
