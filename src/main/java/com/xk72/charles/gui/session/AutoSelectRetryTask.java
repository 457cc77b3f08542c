/*
 * Retries selecting a node on the Swing thread until the frame accepts it or the retry budget runs
 * out, rescheduling itself through a short-lived delay thread.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;

final class AutoSelectRetryTask implements Runnable {
  private int retries;
  private ModelNode node;
  private NodeSelectionListener listener;

  AutoSelectRetryTask(NodeSelectionListener listener, ModelNode node) {
    this.listener= listener;
    this.node= node;
    this.retries= 10;
  }

  public final void run() {
    boolean selected = listener.frame.select(node);
    if (selected == false) {
      if (this.retries <= 0)
        System.err.println("Failed to auto-select node: " + this.node);
      else {
        this.retries--;
        // Starting from 10, this allows 11 attempts in all, with 10 waits of about 100 ms between
        // them, before the failure is logged.
        new AutoSelectRetryThread(this, "SessionFrame select helper", this).start();
      }
    }
  }
}
