package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;

/**
 * A tab that shows model nodes. Its component carries the view under the "myClientProperty" client
 * property so a tabbed frame can find the view of the selected tab.
 */
public interface ModelNodeView {

  /**
   * The tab's component, which carries this view as its client property.
   */
  Component getView();

  void showNodes(ModelNode[] nodes);

  void clear();

  String getTitle();

  boolean canClose();

}
