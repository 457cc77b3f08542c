/*
 * Adapts a JTree, built over a TreeSource's model with its root hidden, to the navigator methods.
 * Values are the user objects of the DefaultMutableTreeNode at the end of each path. Select finds
 * the path through the source, and every tree selection event fires the navigator's change
 * listeners.
 */
package com.xk72.charles.gui.navigator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeNavigator extends Navigator implements TreeSelectionListener {

  protected JTree tree;
  private TreeSource source;

  public TreeNavigator(TreeSource source) {
    tree = new JTree(source.getModel());
    tree.putClientProperty("charles.Navigator", this);
    tree.addTreeSelectionListener(this);
    tree.setShowsRootHandles(false);
    tree.setRootVisible(false);
    this.source = source;
  }

  @Override
  public final Object getSource() {
    return source;
  }

  @Override
  public final JComponent getComponent() {
    return tree;
  }

  @Override
  public final Object valueAt(int x, int y) {
    // A point off every row gives -1 and a null result; the path is only unpacked once a row was
    // hit.
    int row = tree.getRowForLocation(x, y);
    TreePath path = tree.getPathForLocation(x, y);
    if (row != -1) {
      // The cast requires the model's nodes to be DefaultMutableTreeNode.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      return node.getUserObject();
    } else {
      return null;
    }
  }

  @Override
  public final List getSelectedValues() {
    // With no selection this is null. Both that case and a result with no usable nodes return null
    // rather than an empty list.
    TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      List values = new ArrayList();
      for (int i = 0; i < paths.length; i++) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
        if (node != null) {
          values.add(node.getUserObject());
        }
      }
      if (!values.isEmpty()) {
        return values;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public final void selectAt(int x, int y) {
    TreePath path = tree.getPathForLocation(x, y);
    if (!tree.isPathSelected(path)) {
      tree.setSelectionPath(path);
    }
  }

  @Override
  public final boolean select(Object value) {
    TreePath path = source.pathOf(value);
    if (path != null) {
      // Ancestors are expanded first so the path has a visible row, then it is selected and
      // scrolled into view.
      tree.makeVisible(path);
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
      return true;
    } else {
      return false;
    }
  }

  // TreeSelectionListener

  public void valueChanged(TreeSelectionEvent e) {
    // Unlike the table, there is no adjusting check, so each selection event notifies listeners.
    fireStateChanged();
  }

}
