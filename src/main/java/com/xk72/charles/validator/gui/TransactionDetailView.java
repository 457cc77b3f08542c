/*
 * Shows one validator transaction as a two-column Name/Value tree table. The constructor adds the
 * columns and six fixed rows to a root held by a single model, which createTreeTableModel hands
 * out unchanged. setNodes reads the first node as a ValidatorTransaction and writes its URL,
 * content type, status and message counts. It then rebuilds the warning and error children from
 * the transaction's message lists and adds or drops the Failure row depending on whether an
 * exception is present, firing model events so listeners redraw.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.general.GeneralPanelFactory;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;

import java.util.Iterator;

public final class TransactionDetailView extends TransactionDetailBase {
  /**
   * Shown in the Content-Type row while the transaction's source has no response header.
   */
  private static final String DASH_PLACEHOLDER = "-";

  /**
   * The model wraps this root, so changes made on the nodes become visible once the model fires
   * its change events.
   */
  private DefaultTreeTableNode root = new DefaultTreeTableNode();
  private TreeTableModel model = new TreeTableModel(root);
  private DefaultTreeTableNode urlNode;
  private DefaultTreeTableNode statusNode;
  private DefaultTreeTableNode contentTypeNode;
  private DefaultTreeTableNode failureNode;
  private DefaultTreeTableNode warningsNode;
  private DefaultTreeTableNode errorsNode;

  public TransactionDetailView() {
    model.addColumn("Name");
    model.addColumn("Value", String.class);

    addChildNodes();
  }

  public final TreeTableModel2 createTreeTableModel() {
    return model;
  }

  /**
   * Row order here is display order; Failure starts as the fourth row, right after Status, which
   * is where setNodes reinserts it.
   */
  private void addChildNodes() {
    root.add(urlNode = new DefaultTreeTableNode("URL"));
    root.add(statusNode = new DefaultTreeTableNode("Status"));
    root.add(contentTypeNode = new DefaultTreeTableNode("Content-Type"));
    root.add(failureNode = new DefaultTreeTableNode("Failure"));
    root.add(warningsNode = new DefaultTreeTableNode("Warnings"));
    root.add(errorsNode = new DefaultTreeTableNode("Errors"));
  }

  /**
   * Only nodes[0] is read, and it must be a ValidatorTransaction or the cast throws
   * ClassCastException.
   */
  public final void setNodes(final ModelNode[] nodes) {
    ValidatorTransaction vt = (ValidatorTransaction) nodes[0];

    urlNode.setValue(vt.toString());

    if (vt.getSource().getResponseHeader() != null) {
      contentTypeNode.setValue(ContentTypes.getContentType(vt.getSource().getResponseHeader()));
    } else {
      contentTypeNode.setValue(DASH_PLACEHOLDER);
    }

    // An incomplete transaction reads Waiting without isFailed being checked; only once complete
    // does Failed take precedence over Valid or Invalid.
    if (vt.isComplete()) {
      if (!vt.isFailed()) {
        statusNode.setValue(vt.isValid() ? "Valid" : "Invalid");
      } else {
        statusNode.setValue("Failed");
      }
    } else {
      statusNode.setValue("Waiting");
    }

    // The counts come from the count getters, not from the sizes of the lists below, so the two
    // are shown independently.
    warningsNode.setValue(vt.getWarningCount());
    errorsNode.setValue(vt.getErrorCount());
    // Clearing first keeps repeated calls from piling up message rows from earlier transactions.
    warningsNode.removeAllChildren();
    errorsNode.removeAllChildren();
    // A null or empty list leaves the node with no children.
    if (vt.getWarnings() != null && !vt.getWarnings().isEmpty()) {
      for (final Iterator i = vt.getWarnings().iterator(); i.hasNext();) {
        final ValidatorMessage message = (ValidatorMessage) i.next();
        final DefaultTreeTableNode node = createMessageNode(message);
        warningsNode.add(node);
      }
    }
    if (vt.getErrors() != null && !vt.getErrors().isEmpty()) {
      for (final Iterator i = vt.getErrors().iterator(); i.hasNext();) {
        final ValidatorMessage message = (ValidatorMessage) i.next();
        final DefaultTreeTableNode node = createMessageNode(message);
        errorsNode.add(node);
      }
    }

    // When there is no exception the Failure row keeps its previous text but is detached from the
    // root below.
    boolean failure = false;
    if (vt.getException() != null) {
      Exception e = vt.getException();
      // For these two exception types the raw message is shown; any other exception is turned into
      // text by describeFailure.
      if (e instanceof ProxyException || e instanceof RemoteServerClosedConnectionException) {
        failureNode.setValue(e.getMessage());
      } else {
        failureNode.setValue(GeneralPanelFactory.describeFailure(e));
      }
      failure = true;
    }

    // These notify listeners of the value and child changes made above; the Failure row's own
    // insertion or removal is announced separately afterwards.
    model.fireStructureChanged();
    model.fireValuesChanged();

    // the failure row is only shown while the transaction has an exception
    if (failure) {
      // The contains check prevents a second insertion when two failing transactions are shown one
      // after the other.
      if (!root.contains(failureNode)) {
        root.insertChildAfter(failureNode, statusNode);
        model.fireNodesInserted(new Object[]{root}, new Object[]{failureNode});
      }
    } else {
      // The index is taken before removal so the removal event can report where the row was; -1
      // means it is already absent.
      final int index = root.indexOf(failureNode);
      if (index != -1) {
        root.remove(index);
        model.fireNodesRemoved(new Object[]{root}, new int[]{index}, new Object[]{failureNode});
      }
    }
  }

  /**
   * Applies the same row updates as setNodes, but takes the transaction directly instead of from
   * an array.
   */
  private void updateFromTransaction(final ValidatorTransaction vt) {
    this.urlNode.setValue(vt.toString());

    if (vt.getSource().getResponseHeader() != null) {
      this.contentTypeNode.setValue(ContentTypes.getContentType(vt.getSource().getResponseHeader()));
    } else {
      this.contentTypeNode.setValue(DASH_PLACEHOLDER);
    }

    if (vt.isComplete()) {
      if (!vt.isFailed()) {
        this.statusNode.setValue(vt.isValid() ? "Valid" : "Invalid");
      } else {
        this.statusNode.setValue("Failed");
      }
    } else {
      this.statusNode.setValue("Waiting");
    }

    this.warningsNode.setValue(vt.getWarningCount());
    this.errorsNode.setValue(vt.getErrorCount());
    this.warningsNode.removeAllChildren();
    this.errorsNode.removeAllChildren();
    if (vt.getWarnings() != null && !vt.getWarnings().isEmpty()) {
      for (final Iterator i = vt.getWarnings().iterator(); i.hasNext();) {
        final ValidatorMessage message = (ValidatorMessage) i.next();
        final DefaultTreeTableNode node = createMessageNode(message);
        warningsNode.add(node);
      }
    }
    if (vt.getErrors() != null && !vt.getErrors().isEmpty()) {
      for (final Iterator i = vt.getErrors().iterator(); i.hasNext();) {
        final ValidatorMessage message = (ValidatorMessage) i.next();
        final DefaultTreeTableNode node = createMessageNode(message);
        errorsNode.add(node);
      }
    }

    boolean failure = false;
    if (vt.getException() != null) {
      Exception e = vt.getException();
      if (e instanceof ProxyException || e instanceof RemoteServerClosedConnectionException) {
        this.failureNode.setValue(e.getMessage());
      } else {
        this.failureNode.setValue(GeneralPanelFactory.describeFailure(e));
      }
      failure = true;
    }

    this.model.fireStructureChanged();
    this.model.fireValuesChanged();

    if (failure) {
      if (!this.root.contains(this.failureNode)) {
        this.root.insertChildAfter(this.failureNode, this.statusNode);
        this.model.fireNodesInserted(new Object[]{root}, new Object[]{this.failureNode});
      }
    } else {
      final int index = this.root.indexOf(this.failureNode);
      if (index != -1) {
        this.root.remove(index);
        this.model.fireNodesRemoved(new Object[]{this.root}, new int[]{index}, new Object[]{this.failureNode});
      }
    }
  }

  private static DefaultTreeTableNode createMessageNode(final ValidatorMessage next) {
    final String location;
    if (next.getLine() != null) {
      location = "Line " + next.getLine() + (next.getCol() != null ? " Col " + next.getCol() : "");
    } else {
      location = "General";
    }

    final DefaultTreeTableNode node = new DefaultTreeTableNode(location, next);
    node.setUserObject(next);
    return node;
  }

  /**
   * Does nothing; the rows change only through setNodes.
   */
  public final void refresh() {
  }
}
