package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeSource;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeListener;
import com.xk72.charles.model.Session;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree source that mirrors the session's host, path and transaction nodes. Model events arrive on
 * any thread and are applied to the tree on the event thread. Hosts come and go as the session's own
 * children; everything deeper arrives as descendant events.
 */
public final class SessionStructureTreeBuilder implements TreeSource, ModelNodeListener, ModelListener {
  private DefaultTreeModel treeModel;
  private SessionStructureTreeNode rootNode;
  private Map treeNodes = new HashMap();

  public SessionStructureTreeBuilder(Session session) {
    rootNode = new SessionStructureTreeNode(this, session);
    treeModel = new DefaultTreeModel(rootNode);
    session.addModelListener(this);
    session.addModelDescendantListener(this);
    rootNode.addChildren();
  }

  public TreeModel getModel() {
    return treeModel;
  }

  DefaultTreeModel getTreeModel() {
    return treeModel;
  }

  synchronized void register(ModelNode node, SessionStructureTreeNode treeNode) {
    treeNodes.put(node, treeNode);
  }

  synchronized void unregister(ModelNode node) {
    treeNodes.remove(node);
  }

  synchronized SessionStructureTreeNode treeNodeOf(Object node) {
    return (SessionStructureTreeNode) treeNodes.get(node);
  }

  /**
   * Returns null when the node is not in the tree.
   */
  public TreePath pathOf(Object value) {
    SessionStructureTreeNode node = treeNodeOf(value);
    if (node != null) {
      return new TreePath(node.getPath());
    }
    return null;
  }

  public void sortChildren(ModelNode node, Comparator comparator) {
    SessionStructureTreeNode treeNode = treeNodeOf(node);
    if (treeNode != null) {
      treeNode.sortChildren(comparator);
    }
  }

  static void hostAdded(SessionStructureTreeBuilder builder, Session session, Host host) {
    builder.rootNode.addNode(host);
  }

  static void hostRemoved(SessionStructureTreeBuilder builder, Session session, Host host) {
    builder.rootNode.removeNode(host);
  }

  // ModelListener on the session

  public void modelChildAdded(ModelEvent e) {
    if (e.getSubject() instanceof Host) {
      SwingUtilities.invokeLater(new HostEventRunnable1(this, e));
    }
  }

  public void modelChildRemoved(ModelEvent e) {
    if (e.getSubject() instanceof Host) {
      SwingUtilities.invokeLater(new HostEventRunnable2(this, e));
    }
  }

  public void modelChanged(ModelEvent e) {
  }

  // ModelNodeListener

  public void onNodeAdded(ModelEvent e) {
    // A parent not in the tree yet picks up this child when its own tree node is made.
    SessionStructureTreeNode parent = treeNodeOf(e.getSource());
    if (parent != null) {
      SwingUtilities.invokeLater(new TreeNodeAddRunnable(this, parent, e.getSubject()));
    }
  }

  public void onNodeRemoved(ModelEvent e) {
    SessionStructureTreeNode parent = treeNodeOf(e.getSource());
    if (parent != null) {
      SwingUtilities.invokeLater(new TreeNodeRemoveRunnable(this, parent, e.getSubject()));
    }
  }

  public void onNodeChanged(ModelEvent e) {
    SessionStructureTreeNode node = treeNodeOf(e.getSource());
    if (node != null) {
      SwingUtilities.invokeLater(new TreeNodeChangeRunnable(this, node));
    }
  }
}
