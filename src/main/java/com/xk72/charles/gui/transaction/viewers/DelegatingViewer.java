/*
 * Wraps one TransactionViewer and passes each viewer call on to it, returning its result
 * unchanged. The index is the one exception: it is fixed when the wrapper is built and is never
 * taken from the wrapped viewer. The wrapper also accepts select and deselect notices, but hands
 * them on only when the wrapped viewer implements TransactionAwareViewer.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A client proxy for a {@link com.xk72.charles.gui.transaction.viewers.TransactionViewer}
 */
public final class DelegatingViewer implements TransactionAwareViewer, TransactionViewer {
    /**
     * Receives every forwarded call. It is set once by the constructor and never reassigned.
     */
    private TransactionViewer viewer;
    /**
     * Returned by getIndex. The wrapped viewer's own getIndex is never consulted.
     */
    private int index;

    /**
     * The constructor is private, so instances can only be created from code inside this class.
     */
    private DelegatingViewer(TransactionViewer viewer, int index) {
        this.viewer = viewer;
        this.index = index;
    }

    public final void addMouseListener(MouseListener l) {
        viewer.addMouseListener(l);
    }

    public final boolean isApplicable(Transaction transaction, int flags) {
        return viewer.isApplicable(transaction, flags);
    }

    public final Integer search(SearchHit hit) {
        return viewer.search(hit);
    }

    public final void clearSelection() {
        viewer.clearSelection();
    }

    public final JComponent getComponent() {
        return viewer.getComponent();
    }

    public final int getIndex() {
        return index;
    }

    public final String getTitle() {
        return viewer.getTitle();
    }

    public final int getPosition() {
        return viewer.getPosition();
    }

    public final void display(Transaction transaction, int flags) {
        viewer.display(transaction, flags);
    }

    public final void highlight(SearchHit hit) {
        viewer.highlight(hit);
    }

    /**
     * A wrapped viewer that lacks TransactionAwareViewer gets no notice, and the call does
     * nothing.
     */
    public final void onDeselect(Transaction transaction) {
        if (viewer instanceof TransactionAwareViewer) {
            ((TransactionAwareViewer) viewer).onDeselect(transaction);
        }
    }

    /**
     * Same rule as onDeselect: the notice is dropped unless the wrapped viewer is transaction
     * aware.
     */
    public final void onSelect(Transaction transaction) {
        if (viewer instanceof TransactionAwareViewer) {
            ((TransactionAwareViewer) viewer).onSelect(transaction);
        }
    }

    public final boolean isSearchable() {
        return viewer.isSearchable();
    }

    public final boolean canClose() {
        return viewer.canClose();
    }
}
