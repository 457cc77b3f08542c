package com.xk72.charles.gui.session.list;

import com.xk72.charles.model.ModelNode;

/**
 * Takes a node that left the session out of the list; runs on the event thread.
 */
final class NodeChangedTask implements Runnable {
  private AbstractNodeList list;
  private ModelNode node;

  NodeChangedTask(AbstractNodeList list, ModelNode node) {
    this.list = list;
    this.node = node;
  }

  public final void run() {
    list.removeNode(node);
  }
}
