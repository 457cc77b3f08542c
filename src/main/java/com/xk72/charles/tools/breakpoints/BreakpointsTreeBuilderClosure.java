/*
 * Tree node that keeps its BreakpointsTreeModel and always reports itself as a branch, even when
 * it has no children.
 */
package com.xk72.charles.tools.breakpoints;

import javax.swing.tree.DefaultMutableTreeNode;

class BreakpointsTreeBuilderClosure
  extends DefaultMutableTreeNode
{
  final BreakpointsTreeModel builder;

  BreakpointsTreeBuilderClosure(BreakpointsTreeModel builder, Object userObject)
  {
    super(userObject);
    this.builder = builder;
  }

  public boolean isLeaf()
  {
    return false;
  }

}
