/*
 * Shows a finished load's result on the Swing thread and then starts the request that arrived
 * during that load, if there is one. loadTransaction clears the pending slot when it starts that
 * request.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

final class ViewerResultApplier implements Runnable {
    private ViewerResult result;
    private ViewerLoadThread loadThread;

    ViewerResultApplier(ViewerLoadThread loadThread, ViewerResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }

    public final void run() {
        loadThread.viewer.showResult(result);
        if (loadThread.viewer.pendingTransaction != null) {
            loadThread.viewer.loadTransaction(loadThread.viewer.pendingTransaction, loadThread.viewer.pendingFlags);
        }
    }
}
