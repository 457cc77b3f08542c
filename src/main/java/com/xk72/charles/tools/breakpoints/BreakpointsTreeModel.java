/*
 * Holds breakpoints as a flat list of DefaultMutableTreeNode children under one root and exposes
 * them to the navigator as a Swing TreeModel. A map from each breakpoint to its node lets pathOf
 * and removeBreakpoint find nodes without walking the tree. Adding appends a node and reloads the
 * model, and removing drops the map entry and detaches the node.
 */
package com.xk72.charles.tools.breakpoints;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.xk72.charles.gui.navigator.TreeSource;

public final class BreakpointsTreeModel implements TreeSource {
  private DefaultTreeModel model;
  private DefaultMutableTreeNode root;
  private Map nodesByObject = new WeakHashMap();

  public BreakpointsTreeModel() {
    this.root = new BreakpointsTreeBuilderClosure(this, this);
    // DefaultMutableTreeNode.add throws IllegalStateException on a node that disallows children,
    // so this must hold before any addBreakpoint.
    this.root.setAllowsChildren(true);

    this.model = new DefaultTreeModel(this.root);
  }

  public final TreeModel getModel() {
    return this.model;
  }

  private TreePath findNode(Breakpoint breakpoint) {
    DefaultMutableTreeNode node;
    if ((node = (DefaultMutableTreeNode) this.nodesByObject.get(breakpoint)) != null) {
      return new TreePath(node.getPath());
    } else {
      return null;
    }
  }


  public final void addBreakpoint(Breakpoint breakpoint) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(breakpoint);
    this.root.add(node);

    // Adding an equal breakpoint twice leaves two nodes but keeps only the latest in the map, so
    // size counts one and a removal detaches only that node.
    this.nodesByObject.put(breakpoint, node);

    this.model.reload();
  }

  public final void removeBreakpoint(Breakpoint breakpoint) {
    DefaultMutableTreeNode node;

    if ((node = (DefaultMutableTreeNode) this.nodesByObject.remove(breakpoint)) != null) {
      this.model.removeNodeFromParent(node);
    }
  }

  /**
   * isEmpty and size count map entries, not the root's children.
   */
  public final boolean isEmpty() {
    return this.nodesByObject.isEmpty();
  }

  public final int size() {
    return this.nodesByObject.size();
  }


  public final Breakpoint firstBreakpoint() {
    if (this.root.getChildCount() > 0) {
      DefaultMutableTreeNode childAt;
      return (Breakpoint) (childAt = (DefaultMutableTreeNode) this.root.getChildAt(0)).getUserObject();
    } else {
      return null;
    }
  }

  /**
   * Returns null for a breakpoint that was never added or was already removed. Any other type
   * fails the cast.
   */
  public final TreePath pathOf(Object o) {
    Breakpoint breakpoint = (Breakpoint) o;
    BreakpointsTreeModel self = this;
    DefaultMutableTreeNode node;
    if ((node = (DefaultMutableTreeNode) nodesByObject.get(breakpoint)) != null) {
      return new TreePath(node.getPath());
    } else {
      return null;
    }
  }
}
