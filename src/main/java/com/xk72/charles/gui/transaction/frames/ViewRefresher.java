/*
 * Runs on the Swing event thread. Under the frame's lock it marks the frame as refreshing and
 * clears changePending; it then refreshes outside the lock. Finally it resets the flags, and it
 * queues itself again if a change arrived in the meantime.
 */
package com.xk72.charles.gui.transaction.frames;

import javax.swing.SwingUtilities;

final class ViewRefresher
implements Runnable {
    private ModelNodeViewFrame frame;

    ViewRefresher(ModelNodeViewFrame modelNodeViewFrame) {
        this.frame = modelNodeViewFrame;
    }

    @Override
    public final void run() {
        synchronized (this.frame) {
            this.frame.refreshing = true;
            ModelNodeViewFrame.access$400(this.frame, false);
        }
        // This runs outside the lock, so event handlers on other threads can still enter the
        // synchronized scheduleRefresh and set changePending during a long refresh.
        this.frame.refreshView();
        synchronized (this.frame) {
            this.frame.refreshing = false;
            this.frame.refreshQueued = false;
            // a change arrived during the refresh, so run again
            if (this.frame.changePending) {
                this.frame.refreshQueued = true;
                SwingUtilities.invokeLater(this);
            }
        }
    }
}
