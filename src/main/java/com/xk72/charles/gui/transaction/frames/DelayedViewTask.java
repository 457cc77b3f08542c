/*
 * Runs a parked view after the splash: it restarts the time window, takes and clears the pending
 * view and frame, then views the object on that frame.
 */
package com.xk72.charles.gui.transaction.frames;

final class DelayedViewTask
implements Runnable {
    private BaseViewFrame frame;

    DelayedViewTask(BaseViewFrame baseViewFrame) {
    }

    @Override
    public final void run() {
        // startTime is reset first, so the view call below passes the time check instead of
        // parking the request again.
        BaseViewFrame.startTime = System.currentTimeMillis();
        Object obj = BaseViewFrame.pendingView;
        BaseViewFrame baseViewFrame = BaseViewFrame.pendingFrame;
        BaseViewFrame.pendingView = null;
        BaseViewFrame.pendingFrame = null;
        baseViewFrame.view(obj);
    }
}
