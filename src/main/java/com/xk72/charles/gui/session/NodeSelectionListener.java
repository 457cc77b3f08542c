/*
 * Selects nodes that are added or changed while carrying a "Select" property, retrying later on
 * the Swing thread when the frame cannot select them yet.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNodeListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

final class NodeSelectionListener implements ModelNodeListener {
  final AbstractSessionFrame frame;

  NodeSelectionListener(AbstractSessionFrame paramAbstractSessionFrame) {
    this.frame= paramAbstractSessionFrame;
  }

  public final void onNodeAdded(ModelEvent event) {
    ModelNode node = event.getSubject();
    Object select = node.getProperty("Select");
    if (select != null)
      selectNode(node);
  }

  public final void onNodeChanged(ModelEvent event) {
    ModelNode node = (ModelNode) event.getSource();
    Object select = node.getProperty("Select");
    if (select != null)
      selectNode(node);
  }

  public final void onNodeRemoved(ModelEvent event) {
  }

  /**
   * The property is removed after the first try whether or not it succeeded, so later change
   * events for the same node do not queue more retries.
   */
  private void selectNode(ModelNode node) {
    boolean selected = frame.select(node);
    if (selected == false)
      SwingUtilities.invokeLater(new AutoSelectRetryTask(this, node));

    node.removeProperty("Select");
  }
}
