/*
 * Runs on the Swing thread to replace the viewer's content with a centred, indeterminate progress
 * bar on a white panel, and removes the row header. A later call to showView or showResult
 * replaces the panel.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

final class ProgressPanelTask implements Runnable {
    private ProgressDelayThread delayThread;

    ProgressPanelTask(ProgressDelayThread delayThread) {
        this.delayThread = delayThread;
    }

    public final void run() {
        final JPanel panel = new JPanel(new MigLayout("wrap,align center", "[]"));
        panel.setBackground(Color.white);

        final JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar);

        delayThread.viewer.showView(panel);
        delayThread.viewer.showRowHeader(null);
    }
}
