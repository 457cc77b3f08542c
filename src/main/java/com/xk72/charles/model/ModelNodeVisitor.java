/*
 * Depth-first, pre-order walk over model nodes: each node is visited before its children. Each
 * node is locked while its children are iterated, so no other thread holding that lock can change
 * the child list during the walk.
 */
package com.xk72.charles.model;

import java.util.Iterator;

public abstract class ModelNodeVisitor {

  public ModelNodeVisitor() {
    super();
  }

  protected abstract void visit(ModelNode e);

  protected final void visitAll(ModelNode e[]) {
    // Every array element starts its own full subtree walk, so a node listed twice is visited
    // twice.
    for (int i = 0; i < e.length; i++) {
      visitRecursive(e[i]);
    }
  }

  protected final void visitRecursive(ModelNode e) {
    // The parent is visited before its lock is taken, so a visit runs outside this node's lock.
    visit(e);
    synchronized (e) {
      for (Iterator i = e.getChildren().iterator(); i.hasNext();) {
        visitRecursive((ModelNode) i.next());
      }
    }
  }

}
