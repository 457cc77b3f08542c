/*
 * Background thread that waits about 100 ms and then queues the given task on the Swing event
 * thread, so the wait never blocks the UI.
 */
package com.xk72.charles.gui.session;

import javax.swing.SwingUtilities;

final class AutoSelectRetryThread extends Thread {
  private Runnable task;
  private AutoSelectRetryTask owner;

  AutoSelectRetryThread(AutoSelectRetryTask owner, String name, Runnable task) {
    super(name);

    this.task = task;
  }

  public final void run() {
    try {
      // An interrupt only ends the wait early; the task is still queued.
      sleep(100);
    } catch (InterruptedException interruptedException) {
    }

    SwingUtilities.invokeLater(task);
  }

}
