/*
 * Wraps a host-removed model event as a Runnable that, when run, hands the builder, the event's
 * source and its subject to SessionStructureTreeBuilder.hostRemoved.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.Session;

final class HostEventRunnable2 implements Runnable {
  HostEventRunnable2(SessionStructureTreeBuilder builder, ModelEvent event) {
    this.builder = builder;
    this.event = event;
  }

  public final void run() {
    // The casts throw ClassCastException if the source is not a Session or the subject is not a
    // Host.
    SessionStructureTreeBuilder.hostRemoved(builder, (Session) event.getSource(), (Host) event.getSubject());
  }

  private SessionStructureTreeBuilder builder;
  private ModelEvent event;
}
