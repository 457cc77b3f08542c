package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
    private TransactionViewerTabs tabs;

    TabChangeListener(TransactionViewerTabs tabs) {
        this.tabs = tabs;
    }

    public final void stateChanged(ChangeEvent e) {
        // Tab changes before any transaction is set, or during a rebuild, are ignored.
        if ((tabs.transaction != null) && (!tabs.updating)) {
            // ignore tab changes made while the tabs are being rebuilt
            TransactionViewer viewer = tabs.showViewerFor(tabs.transaction, tabs.index);

            // move the current tab behind the last shown tab that follows it in the tab order.
            // this makes sure the most-recently viewed tab will be shown first.
            int oldPosition = tabs.tabOrder.indexOf(viewer);
            if (oldPosition != -1) {
                for (int i = tabs.tabOrder.size() - 1; i > oldPosition; i--) {
                    TransactionViewer otherViewer = (TransactionViewer) tabs.tabOrder.get(i);
                    if (tabs.shownViewers.contains(otherViewer)) {
                        // we found the last shown viewer that's after this one
                        tabs.tabOrder.add(i + 1, viewer);
                        tabs.tabOrder.remove(oldPosition);
                        break;
                    }
                }
            }

            // A tab chosen by the user stops the fallback, so that selection is kept across
            // transactions.
            tabs.fallbackUsed = false;

            // If the viewer could not switch because the current one refused to close, the tab
            // selection is set back to match.
            if (tabs.tabbedPane.getSelectedComponent() != viewer.getComponent()) {
                tabs.tabbedPane.setSelectedComponent(viewer.getComponent());
            }
        }
    }
}
