/*
 * Extends the validator summary with Host and Path rows taken from the first node passed in,
 * placed above the inherited Requests, Warnings and Errors rows, while the statistics rows still
 * cover every node passed in.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

public final class PathDetailView extends ValidatorSummaryView {
  private DefaultTreeTableNode hostNode;
  private DefaultTreeTableNode pathNode;

  /**
   * Runs from the superclass constructor, so these assignments survive only because the two fields
   * have no initializers.
   */
  protected final void buildNodes() {
    hostNode = new DefaultTreeTableNode("Host");
    pathNode = new DefaultTreeTableNode("Path");
    root.add(hostNode);
    root.add(pathNode);
    super.buildNodes();
  }

  public final void setNodes(final ModelNode[] nodes) {
    if (nodes != null) {
      final Path path = (Path) nodes[0];
      hostNode.setValue(path.getHost());
      pathNode.setValue(path.getFullPathName());
    } else {
      hostNode.setValue("");
      pathNode.setValue("");
    }

    super.setNodes(nodes);
  }
}
