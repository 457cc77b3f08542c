/*
 * Runs a viewer's computeResult off the Swing thread and turns any exception into errorResult
 * output. The result then goes to a ViewerResultApplier on the Swing thread.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.model.Transaction;

import javax.swing.SwingUtilities;

final class ViewerLoadThread extends Thread {
    private Transaction transaction;
    private int flags;
    final AsyncTransactionViewer viewer;

    ViewerLoadThread(AsyncTransactionViewer viewer, Transaction transaction, int flags) {
        this.viewer = viewer;
        this.transaction = transaction;
        this.flags = flags;
    }

    public final void run() {
        ViewerResult result;
        try {
            result = viewer.computeResult(transaction, flags);
        } catch (Exception e) {
            result = viewer.errorResult(transaction, e);
        }

        final ViewerResult finalResult = result;

        // only the viewer's current load thread may publish its result
        synchronized (viewer.lock) {
            if (viewer.loadThread == this) {
                SwingUtilities.invokeLater(new ViewerResultApplier(this, finalResult));
                // Cleared in the same locked block as the post, so the next loadTransaction,
                // including the pending one that the applier starts, can start a new thread.
                viewer.loadThread = null;
            }
        }
    }
}
