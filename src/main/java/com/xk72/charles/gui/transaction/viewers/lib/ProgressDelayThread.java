/*
 * Waits one second and then, if the viewer's load is still running, schedules a progress panel on
 * the Swing thread. The check holds the viewer's lock, so it sees loadThread as the load thread
 * last left it.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import javax.swing.SwingUtilities;

final class ProgressDelayThread extends Thread {
    final AsyncTransactionViewer viewer;

    ProgressDelayThread(AsyncTransactionViewer viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        synchronized (viewer.lock) {
            if (viewer.loadThread != null) {
                SwingUtilities.invokeLater(new ProgressPanelTask(this));
            }
        }
    }
}
