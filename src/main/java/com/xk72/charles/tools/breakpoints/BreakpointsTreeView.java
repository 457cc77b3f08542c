/*
 * Shows breakpoints from a TreeSource in a navigator tree with single selection and a breakpoint
 * cell renderer.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeSource;

final class BreakpointsTreeView extends TreeNavigator {
  public BreakpointsTreeView(TreeSource source) {
    super(source);

    // 1 is TreeSelectionModel.SINGLE_TREE_SELECTION.
    this.tree.getSelectionModel().setSelectionMode(1);
    this.tree.setCellRenderer(new BreakpointsTreeCellRenderer());
  }
}
