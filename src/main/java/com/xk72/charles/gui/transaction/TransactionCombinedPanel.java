/*
 * Shows one side of a transaction through viewer tabs built from two lists of viewers. The
 * constructor merges the regular and extended viewers into one TransactionViewerTabs, picks the
 * default tab and hooks a popup listener onto each viewer. showNodes resolves the node to a
 * Transaction and asks the tabs to display it with the subclass's getMessageType. The transaction
 * is then kept so that TransactionPopupListener can build a menu for it through createPopupMenu.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class TransactionCombinedPanel extends TitledTransactionPanel implements SearchablePanel {

  private TransactionViewerTabs viewerSet;

  Transaction transaction;

  /**
   * Default viewer: the first extended viewer if there is one, else the first regular viewer, else
   * none. For example, regular [A, B] with extended [X] gives X.
   */
  public TransactionCombinedPanel(final String title, final List responses, final List extendedResponses) {
    this(title, responses, extendedResponses,
        !extendedResponses.isEmpty() ? (TransactionViewer) extendedResponses.get(0)
        : !responses.isEmpty() ? (TransactionViewer) responses.get(0) : null);
  }

  public TransactionCombinedPanel(final String title, final List responses, final List extendedResponses, final TransactionViewer defaultViewer) {
    super();
    this.title = title;

    // Regular viewers come first, so a viewer's tab index is its position in responses, or
    // responses.size() plus its position in extendedResponses.
    List allViewers = new ArrayList(responses.size() + extendedResponses.size());
    allViewers.addAll(responses);
    allViewers.addAll(extendedResponses);

    viewerSet = new TransactionViewerTabs(allViewers);

    // For example, regular [A, B] and extended [X, Y] with default Y: Y is not in responses and is
    // found at 1 in extendedResponses, so the default index is 1 + 2 = 3. A viewer found in
    // neither list leaves the default index unchanged.
    if (defaultViewer != null) {
      int i = responses.indexOf(defaultViewer);
      if (i != -1) {
        viewerSet.setDefaultViewerIndex(i);
      } else {
        i = extendedResponses.indexOf(defaultViewer);
        if (i != -1) {
          viewerSet.setDefaultViewerIndex(i + responses.size());
        }
      }
    }

    // One listener instance is shared by every viewer, and it reads this panel's transaction at
    // the moment the popup opens.
    TransactionPopupListener listener = new TransactionPopupListener(this);
    for (Iterator i = allViewers.iterator(); i.hasNext(); ) {
      TransactionViewer viewer = (TransactionViewer) i.next();
      viewer.addMouseListener(listener);
    }
  }

  /**
   * Called on each popup trigger with the current transaction, which is null until showTransaction
   * has run.
   */
  protected abstract TransactionViewerPopupMenu createPopupMenu(Transaction transaction);

  private void addPopupListener(final MouseListener listener) {
    viewerSet.addMouseListener(listener);
  }

  private boolean applyTransaction(final Transaction transaction, final int messageType) {
    return viewerSet.isApplicable(transaction, messageType);
  }

  private Integer findMatch(final SearchHit searchHit) {
    return viewerSet.search(searchHit);
  }

  @Override
  public final void clear() {
    viewerSet.clearSelection();
  }

  @Override
  public final Component getView() {
    // With a header component, a new wrapper panel is built on each call; otherwise the tabs' own
    // component is returned, tagged with this panel.
    JComponent viewerComponent = viewerSet.getComponent();
    if (component != null) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(component, BorderLayout.NORTH);
      panel.add(viewerComponent, BorderLayout.CENTER);
      panel.putClientProperty("myClientProperty", this);
      return panel;
    } else {
      viewerComponent.putClientProperty("myClientProperty", this);
      return viewerComponent;
    }
  }

  private static int defaultTabIndex() {
    return 0;
  }

  @Override
  public final void showNodes(final ModelNode[] nodes) {
    // Only nodes[0] is checked. A TransactionSource is unwrapped to its source transaction, and
    // any other node type raises IllegalArgumentException.
    if (nodes[0] instanceof Transaction) {
      showTransaction((Transaction) nodes[0], getMessageType());
    } else if (nodes[0] instanceof TransactionSource) {
      showTransaction(((TransactionSource) nodes[0]).getSource(), getMessageType());
    } else {
      throw new IllegalArgumentException("TransactionCombinedPanel received incompatible node: " + nodes[0].getClass().getName());
    }
  }

  /**
   * RequestPanel returns 1 and ResponsePanel returns 2, and showNodes passes this value to the
   * viewer tabs.
   */
  protected abstract int getMessageType();

  /**
   * Can be called directly with any component type, which bypasses getMessageType.
   */
  public final void showTransaction(final Transaction transaction, final int componentType) {
    viewerSet.display(transaction, componentType);
    this.transaction = transaction;
  }

  @Override
  public final void search(final SearchHit searchHit) {
    viewerSet.highlight(searchHit);
  }

  @Override
  public final boolean canClose() {
    return viewerSet.canClose();
  }

  private boolean isModified() {
    return viewerSet.isLoaded();
  }

  public final void setLoaded(final boolean isModified) {
    viewerSet.setLoaded(true);
  }
}
