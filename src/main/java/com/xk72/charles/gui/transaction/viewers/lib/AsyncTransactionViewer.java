/*
 * Hosts a viewer's output in a scroll pane and builds that output either on the calling thread or,
 * once the constructor has enabled async mode, on a background ViewerLoadThread. loadTransaction,
 * ViewerLoadThread, ProgressDelayThread and ViewerResultApplier coordinate through the
 * package-visible lock, loadThread and pending fields. At most one load runs at a time, a newer
 * request overwrites the pending slot, and the applier on the Swing thread shows each result and
 * then starts the pending request. Subclasses supply computeResult, and a failure becomes a label
 * through errorResult. Scroll positions and tree expansion are saved on deselect and restored on
 * select, keyed weakly by transaction.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A TransactionViewer superclass which can compute its view asynchronously.
 */
public abstract class AsyncTransactionViewer extends TransactionBodyViewer implements TransactionAwareViewer {
    private JScrollPane scrollPane;
    /**
     * Scroll offsets keyed by transaction; the weak keys let an entry go once its transaction is
     * no longer referenced elsewhere.
     */
    private Map viewPositions = new WeakHashMap();
    /**
     * Created on the first save from a JTreeTable view, so restore skips expansion until some tree
     * has been saved.
     */
    private TreeExpansionState expansionState;
    private final PercentFormatter sizeFormatter = new PercentFormatter();

    // async-related
    Thread loadThread;
    /**
     * loadTransaction, ViewerLoadThread and ProgressDelayThread synchronize on this object when
     * they read or change loadThread and the pending request.
     */
    Object lock = new Object();
    private boolean asyncEnabled = false;
    /**
     * Latest request that arrived while a load was running; a newer call overwrites it, so
     * intermediate requests are dropped rather than queued.
     */
    Transaction pendingTransaction;
    int pendingFlags;

    public AsyncTransactionViewer() {
        scrollPane = new JScrollPane();
        // With this left false, loadTransaction computes and shows the result on the calling
        // thread instead.
        asyncEnabled = true;
    }

    /**
     * Scrolls back to the top-left so a new view does not inherit the previous view's offset.
     */
    protected void showView(Component view) {
        scrollPane.setViewportView(view);
        resetScroll();
    }

    void showRowHeader(Component rowHeader) {
        scrollPane.setRowHeaderView(rowHeader);
    }

    private void resetScroll() {
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
    }

    /**
     * Used by showResult when a result is null, so neither a stale view nor a stale row header
     * stays visible.
     */
    public void clearView() {
        scrollPane.setViewportView(null);
        scrollPane.setRowHeaderView(null);
    }

    public void addScrollListener(MouseListener listener) {
        scrollPane.addMouseListener(listener);
    }

    public JComponent getScrollPane() {
        return scrollPane;
    }

    public JComponent getComponent() {
        return getScrollPane();
    }

    public void onSelect(Transaction transaction) {
        restoreViewPosition(transaction);
    }

    public void onDeselect(Transaction transaction) {
        saveViewPosition(transaction);
    }

    /**
     * Computes the view on a background thread. While a load is running, the latest request
     * is kept as pending and loaded once the running load has been shown. A progress panel
     * is shown if loading takes longer than a second.
     */
    public final void loadTransaction(Transaction transaction, int flags) {
        // Async path: if a load is already running, only remember this request; otherwise start
        // the load thread and the progress delay thread together.
        if (asyncEnabled == true) {
            synchronized (lock) {
                if (loadThread != null) {
                    // For example, selecting A, then B, then C while A loads leaves only C to run
                    // after A's result is shown.
                    pendingTransaction = transaction;
                    pendingFlags = flags;
                } else {
                    Thread thread = new ViewerLoadThread(this, transaction, flags);
                    Thread progress = new ProgressDelayThread(this);
                    // Assigned under the lock before either thread starts, so the load thread's
                    // identity check and the progress thread's null check both see it.
                    loadThread = thread;
                    // ViewerResultApplier calls back into this method to start the pending
                    // request, and clearing the slot here stops that request from being loaded a
                    // second time.
                    pendingTransaction = null;

                    thread.start();
                    progress.start();
                }
            }
            return;
        } else {
            // Synchronous path: a failure in computeResult is turned into a message view in the
            // same way ViewerLoadThread does it.
            ViewerResult result;
            try {
                result = computeResult(transaction, flags);
            } catch (Exception e) {
                result = errorResult(transaction, e);
            }
            showResult(result);
        }
    }

    /**
     * A result built with only a view has a null row header, which removes any header left from
     * the previous result.
     */
    protected void showResult(ViewerResult result) {
        if (result != null) {
            showView(result.getView());
            showRowHeader(result.getRowHeader());
        } else {
            clearView();
        }
    }

    protected abstract ViewerResult computeResult(Transaction transaction, int flags);

    /**
     * Tells truncated bodies apart from parse failures. An EOFException while the stored response
     * is shorter than its Content-Length header gives a size message; any other failure is printed
     * and shown as a parse error.
     */
    protected ViewerResult errorResult(final Transaction transaction, final Throwable t) {
        final long contentLength;
        final long actualLength;

        // Defaults to 0 when the transaction has no response header.
        long cl = 0;
        if (transaction.getResponseHeader() != null) {
            cl = transaction.getResponseHeader().getLongField("Content-Length");
        }
        contentLength = cl;
        actualLength = transaction.getResponseSize();

        // For example, an EOFException with 4000 of 10000 declared bytes stored gives the wait
        // message while the status is 30 or 60, and the incomplete-data message otherwise.
        if ((t instanceof EOFException) && actualLength < contentLength) {
            // these statuses mean the transaction is still being received
            if (transaction.getStatus() == 30 || transaction.getStatus() == 60) {
                return messageResult("Please wait... Downloaded " + sizeFormatter.formatBytes(actualLength) + " of " + sizeFormatter.formatBytes(contentLength) + ".");
            } else {
                return messageResult("Data is incomplete (" + sizeFormatter.formatBytes(actualLength) + " of " + sizeFormatter.formatBytes(contentLength) + "). Please check the recording limits in the Recording Settings.");
            }
        }

        t.printStackTrace();

        return messageResult("Failed to parse data (" + t + ")");
    }

    /**
     * The message becomes a JLabel view with no row header.
     */
    protected static ViewerResult messageResult(String message) {
        return new ViewerResult(new JLabel(message));
    }

    /**
     * Does nothing if no position was saved for this transaction. Expansion is restored only when
     * the current view is a JTreeTable and some expansion has been saved before.
     */
    public final void restoreViewPosition(final Transaction transaction) {
        Point position;
        if ((position = (Point) viewPositions.get(transaction)) != null) {
            if (scrollPane.getViewport() != null) {
                scrollPane.getViewport().setViewPosition(position);

                Object view;

                if ((view = scrollPane.getViewport().getView()) != null && view instanceof JTreeTable && expansionState != null) {
                    expansionState.restoreExpansion(transaction, (JTreeTable) view);
                }
            }
        }
    }

    /**
     * Records the scroll offset and, for JTreeTable views, which rows are expanded, so that
     * restoreViewPosition can put both back later.
     */
    public final void saveViewPosition(Transaction transaction) {
        if (scrollPane.getViewport() != null) {
            Point position = scrollPane.getViewport().getViewPosition();
            viewPositions.put(transaction, position);

            Object view;

            if ((view = scrollPane.getViewport().getView()) != null && view instanceof JTreeTable) {
                if (expansionState == null) {
                    expansionState = new TreeExpansionState();
                }
                expansionState.saveExpansion(transaction, (JTreeTable) view);
            }
        }
    }
}
