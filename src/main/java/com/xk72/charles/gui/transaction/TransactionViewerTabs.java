package com.xk72.charles.gui.transaction;

import com.xk72.charles.SwingUtils;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Shows the viewers that can display a transaction as tabs.
 */
public class TransactionViewerTabs implements TransactionViewer {
    private List viewers;
    List shownViewers;

    JTabbedPane tabbedPane;

    Transaction transaction;
    int index;

    // set while the tabs are being rebuilt so the change listener ignores tab changes
    boolean updating;

    // index of the viewer selected when no recently viewed viewer is shown
    private int defaultViewerIndex;

    // the transaction viewers we have loaded in this tab panel
    private List loadedViewers;

    // the transaction viewer we are currently displaying
    private TransactionViewer currentViewer;

    // the viewers ordered by how recently they were selected, most recent last
    List tabOrder;

    // when set, a viewer is given the transaction again even if it has already loaded it
    private boolean loaded;

    public TransactionViewerTabs(List viewers) {
        loadedViewers = new ArrayList();
        tabOrder = new ArrayList();
        this.viewers = viewers;
        shownViewers = Collections.EMPTY_LIST;
        // The tab order starts as every viewer sorted by getOrder, not only the shown ones.
        tabOrder.addAll(viewers);

        // sort tab order by each viewer's order
        Collections.sort(tabOrder, new ViewerOrderComparator());

        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        SwingUtils.configureTabbedPane(tabbedPane);

        ChangeListener changeListener = new TabChangeListener(this);
        tabbedPane.addChangeListener(changeListener);
    }

    /**
     * Moves the specified viewer behind the last shown viewer that follows it
     *
     * @param viewer the viewer to move
     */
    private void moveInTabOrder(TransactionViewer viewer) {
        int index = tabOrder.indexOf(viewer);
        if (index == -1) {
            return;
        } else {
            // move this one back without changing the order of any of the shown tabs
            for (int i = tabOrder.size() - 1; i > index; i--) {
                TransactionViewer otherViewer = (TransactionViewer) tabOrder.get(i);
                if (shownViewers.contains(otherViewer)) {
                    // Inserting at i + 1 before removing at index is correct because index is
                    // lower than i, so the insert does not shift it. For example, with order [A,
                    // B, C] and only C shown after A, A moves to give [B, C, A].
                    tabOrder.add(i + 1, viewer);
                    tabOrder.remove(index);
                    return;
                }
            }
        }
    }

    public final JComponent getComponent() {
        return tabbedPane;
    }

    public final boolean isApplicable(Transaction transaction, int index) {
        return true; // the tabbed pane is never hidden
    }

    public final int getPosition() {
        return 0;
    }

    public final String getTitle() {
        return null;
    }

    public final int getIndex() {
        return 3;
    }

    public final void addMouseListener(MouseListener listener) {
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer) viewers.get(i);
            viewer.addMouseListener(listener);
        }
    }

    public final void display(Transaction transaction, int index) {
        // When the current viewer refuses to close, the whole update is dropped and the old
        // transaction stays shown.
        if (!prepareViewers()) {
            return;
        }

        this.transaction = transaction;
        this.index = index;

        updateTabs(transaction, index);
        showViewerFor(transaction, index);
    }

    private boolean prepareViewers() {
        // release transactions from viewers when they're done
        int n = loadedViewers.size();
        for (int i = 0; i < n; i++) {
            TransactionViewer viewer = (TransactionViewer) loadedViewers.get(i);
            if (viewer instanceof TransactionAwareViewer) {
                // notify that the viewer has finished viewing this transaction
                ((TransactionAwareViewer) viewer).onDeselect(transaction);
            }
        }

        loadedViewers.clear();

        if (currentViewer != null) {
            if (!currentViewer.canClose()) {
                return false;
            }
            currentViewer = null;
        }

        return true;
    }

    public final Integer search(SearchHit search) {
        return new Integer(0);
    }

    public final void highlight(SearchHit search) {
        // choose the highest scoring tab and search there
        TransactionViewer selectThis = null;
        // Starting at the minimum lets any non-null score win, including negative ones; viewers
        // returning null are never picked.
        int highScore = Integer.MIN_VALUE;

        Iterator i = shownViewers.iterator();
        while (i.hasNext()) {
            TransactionViewer viewer = (TransactionViewer) i.next();
            Integer score = viewer.search(search);
            if (score != null) {
                if (score.intValue() > highScore) {
                    selectThis = viewer;
                    highScore = score.intValue();
                }
            }
        }

        if (selectThis != null) {
            selectViewer(selectThis);
            selectThis.highlight(search);
        }
    }

    public final void clearSelection() {
        if (!prepareViewers()) {
            return;
        }

        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer) viewers.get(i);
            viewer.clearSelection();
        }
    }

    private void showViewer(TransactionViewer viewer) {
        if (isInTabs(viewer)) {
            // The component is removed first so re-adding it moves it rather than leaving a
            // duplicate tab.
            tabbedPane.remove(viewer.getComponent());
        }
        JComponent comp = viewer.getComponent();
        tabbedPane.add(viewer.getTitle(), comp);
    }

    private void insertViewer(TransactionViewer viewer, int index) {
        if (isInTabs(viewer)) {
            tabbedPane.remove(viewer.getComponent());
        }
        tabbedPane.add(viewer.getComponent(), viewer.getTitle(), index);
    }

    private boolean isInTabs(TransactionViewer viewer) {
        return tabbedPane.indexOfComponent(viewer.getComponent()) != -1;
    }

    private void removeViewer(TransactionViewer viewer) {
        tabbedPane.remove(viewer.getComponent());
        // Hidden viewers are refreshed so they drop content from the earlier transaction.
        viewer.clearSelection();
    }

    private void selectViewer(TransactionViewer viewer) {
        tabbedPane.setSelectedComponent(viewer.getComponent());
    }

    private TransactionViewer getSelectedViewer() {
        Component selectedComponent = tabbedPane.getSelectedComponent();
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer) viewers.get(i);
            if (viewer.getComponent() == selectedComponent) {
                return viewer;
            }
        }

        return null;
    }

    private void updateTabs(Transaction transaction, int index) {
        // Updating suppresses the change listener while tabs are shuffled, so intermediate
        // selections do not load viewers.
        synchronized (tabbedPane) {
            updating = true;
            TransactionViewer previouslySelected = getSelectedViewer();

            List shown = new ArrayList();
            List hide = new ArrayList();
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer viewer = (TransactionViewer) viewers.get(i);
                if ((viewer.isApplicable(transaction, index))) {
                    shown.add(viewer);
                } else {
                    // make sure to unselect anyone that's no longer showing
                    if (viewer == previouslySelected) {
                        previouslySelected = null;
                    }
                    hide.add(viewer);
                }
            }

            // shown now has the viewers that should be shown, in order.  let's replace the tabbed
            // pane's contents
            int position = 0;

            for (Iterator it = shown.iterator(); it.hasNext();) {
                TransactionViewer viewer = (TransactionViewer) it.next();
                // Viewers are placed by position so the shown ones end up first, in the order of
                // the viewers list; tabs beyond are appended.
                if (position < tabbedPane.getTabCount()) {
                    insertViewer(viewer, position);
                } else {
                    showViewer(viewer);
                }
                position++;
            }

            for (Iterator it = hide.iterator(); it.hasNext();) {
                TransactionViewer viewer = (TransactionViewer) it.next();
                removeViewer(viewer);
            }

            // Once a fallback has happened, it keeps being applied on later transactions until the
            // user picks a tab.
            if ((previouslySelected == null) || (fallbackUsed)) {
                // fallback - use the most-recently-viewed tab that's currently visible,
                // which is the last shown one in the tab order
                fallbackUsed = true;
                TransactionViewer selectThis = null;
                for (int i = tabOrder.size() - 1; i >= 0; i--) {
                    TransactionViewer part = (TransactionViewer) tabOrder.get(i);
                    if (shown.contains(part)) {
                        selectThis = part;
                        break;
                    }
                }
                if (selectThis == null) {
                    // if we have tried the most-recent order mechanism but we still don't have anything
                    // selected yet, use the defined default
                    selectThis = (TransactionViewer) viewers.get(getDefaultViewerIndex());
                    if (!isInTabs(selectThis)) {
                        // If the default viewer is not in the tabs, this falls back to the
                        // previous selection, which here is always null, so nothing is selected.
                        selectThis = previouslySelected;
                    }
                }
                if (selectThis != null) {
                    selectViewer(selectThis);
                }
            } else {
                // re-select the viewer
                selectViewer(previouslySelected);
            }

            updating = false;
            shownViewers = shown;
        }
    }

    /**
     * Gives the transaction to the selected viewer and makes it the current viewer
     *
     * @param transaction the transaction to show
     * @param index the part of the transaction to show
     */
    final TransactionViewer showViewerFor(Transaction transaction, int index) {
        TransactionViewer viewer = getSelectedViewer();

        // Reselecting the same viewer does not reload it, even for a new transaction, because
        // setTransaction cleared currentViewer first.
        if (viewer == currentViewer) {
            // no change - don't take any more action
            return viewer;
        } else {
            if (viewer != null) {
                // if the current viewer can't be closed, keep it
                if (currentViewer != null) {
                    if (!currentViewer.canClose()) {
                        return currentViewer;
                    }
                }

                // A viewer already given the transaction is skipped unless the loaded flag forces
                // a reload.
                if (isLoaded() || (!loadedViewers.contains(viewer))) {
                    // don't interrupt the viewing of the transaction
                    synchronized (transaction) {
                        viewer.display(transaction, index);
                    }

                    if (viewer instanceof TransactionAwareViewer) {
                        // tell the viewer that it is now viewing this transaction
                        ((TransactionAwareViewer) viewer).onSelect(transaction);
                    }
                    if (!loadedViewers.contains(viewer)) {
                        loadedViewers.add(viewer);
                    }
                }

                currentViewer = viewer;
            }

            return viewer;
        }
    }

    public final boolean canClose() {
        if (currentViewer != null) {
            return currentViewer.canClose();
        } else {
            return true;
        }
    }

    private int getDefaultViewerIndex() {
        return defaultViewerIndex;
    }

    public final void setDefaultViewerIndex(int index) {
        defaultViewerIndex = index;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public TransactionViewerTabs() {
    }

    public final boolean isSearchable() {
        return true;
    }

    /**
     * Falls back to the well-known ports where URL.getDefaultPort() is unavailable
     *
     * @param url the URL to get the port for
     */
    public static int getDefaultPort(URL url) {
        int defPort;
        try {
            // Catching NoSuchMethodError covers runtimes without URL.getDefaultPort; any protocol
            // besides http and https then gets 80.
            defPort = url.getDefaultPort();
        } catch (NoSuchMethodError e) {
            if (url.getProtocol().equals("http")) {
                defPort = 80;
            } else if (url.getProtocol().equals("https")) {
                defPort = 443;
            } else {
                defPort = 80;
            }
        }
        return defPort;
    }

    public static URL withDefaultPort(URL url) throws MalformedURLException {
        URL result = url;
        if (url.getPort() == -1) {
            result = new URL(url.getProtocol(), url.getHost(),
                    getDefaultPort(url), url.getFile() != null ? url.getFile() : "");
        }
        return result;
    }

    // set when the selection fell back to the most recently viewed shown tab;
    // cleared by TabChangeListener when the user selects a tab
    boolean fallbackUsed;
}
