/*
 * Summarizes validation results for a set of nodes as a Name/Value tree table: a Requests row with
 * Valid, Invalid, Failed and Waiting children, then Warnings and Errors. The constructor calls
 * buildNodes, which subclasses extend to add rows to the protected root, and setNodes fills every
 * row from a ValidatorStatistics collected over the nodes.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorStatistics;

public class ValidatorSummaryView extends TransactionDetailBase {
  protected DefaultTreeTableNode root = new DefaultTreeTableNode();
  private TreeTableModel treeModel = new TreeTableModel(root);
  private DefaultTreeTableNode requestsNode;
  private DefaultTreeTableNode warningsNode;
  private DefaultTreeTableNode errorsNode;

  public ValidatorSummaryView() {
    treeModel.addColumn("Name");
    treeModel.addColumn("Value", String.class);

    buildNodes();
  }

  /**
   * Runs from the constructor, so an override executes before the subclass's own field
   * initializers.
   */
  protected void buildNodes() {
    this.requestsNode = createRequestsNode();
    root.add(requestsNode);
    root.add(warningsNode = new DefaultTreeTableNode("Warnings"));
    root.add(errorsNode = new DefaultTreeTableNode("Errors"));
  }

  public final TreeTableModel2 createTreeTableModel() {
    return treeModel;
  }

  public void setNodes(final ModelNode[] nodes) {
    final ValidatorStatistics vs = new ValidatorStatistics();
    // With null, every row shows the values of a statistics object that collected nothing; refresh
    // relies on this.
    if (nodes != null) {
      vs.collect(nodes);
    }

    // The child indices follow the order in createRequestsNode, so reordering that method
    // misplaces values; Waiting is total minus completed, e.g. 10 total and 7 completed show 3.
    requestsNode.setValue(vs.getTotal());
    ((DefaultTreeTableNode) requestsNode.getChildAt(0)).setValue(vs.getValid());
    ((DefaultTreeTableNode) requestsNode.getChildAt(1)).setValue(vs.getInvalid());
    ((DefaultTreeTableNode) requestsNode.getChildAt(2)).setValue(vs.getFailed());
    ((DefaultTreeTableNode) requestsNode.getChildAt(3)).setValue(vs.getTotal() - vs.getCompleted());
    warningsNode.setValue(vs.getWarningCount());
    errorsNode.setValue(vs.getErrorCount());

    treeModel.fireStructureChanged();
  }

  public final void refresh() {
    setNodes(null);
  }

  private static DefaultTreeTableNode createRequestsNode() {
    DefaultTreeTableNode requestsNode = new DefaultTreeTableNode("Requests");
    requestsNode.add(new DefaultTreeTableNode("Valid"));
    requestsNode.add(new DefaultTreeTableNode("Invalid"));
    requestsNode.add(new DefaultTreeTableNode("Failed"));
    requestsNode.add(new DefaultTreeTableNode("Waiting"));
    return requestsNode;
  }
}
