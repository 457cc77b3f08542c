/*
 * Shows two transactions side by side as a pair of tree tables whose rows come from a diff of
 * their detail models. setNodes takes the first node, follows its "Transaction.Diff" property to
 * the transaction it is compared with, and loads each transaction into its own detail panel. It
 * then diffs the tree-table models those panels build and puts the two resulting tables in the
 * halves of a split pane, with their scroll bars synchronized and their trees linked. clearNodes
 * refreshes the two detail panels.
 */
package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.lib.SearchFilter;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeModel;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.gui.transaction.general.TransactionPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class DiffGeneralPanel extends TransactionPanel
{
  private TransactionDetailBase leftPanel;
  private TransactionDetailBase rightPanel;
  private JSplitPane splitPane;

  /**
   * Both detail panels are kept and reused on every setNodes call. The split pane starts empty and
   * gets its halves only in setNodes, and a resize weight of 0.5 shares extra width equally
   * between them.
   */
  public DiffGeneralPanel(TransactionDetailBase leftPanel, TransactionDetailBase rightPanel)
  {
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    this.splitPane.setResizeWeight(0.5);
    // The panel can be fetched back from the split pane with getClientProperty under this key.
    this.splitPane.putClientProperty("myClientProperty", this);
  }

  public Component getComponent()
  {
    return splitPane;
  }

  public void setNodes(ModelNode[] modelNodes)
  {
    super.setNodes(modelNodes);
    // Only the first node is used, and it must be a Transaction. The value of its
    // "Transaction.Diff" property is cast to Transaction as well.
    Transaction firstTransaction = (Transaction) modelNodes[0];
    Transaction secondTransaction = (Transaction) firstTransaction.getProperty("Transaction.Diff");
    leftPanel.setNodes(new ModelNode[]{firstTransaction});
    rightPanel.setNodes(new ModelNode[]{secondTransaction});
    // Each panel is loaded before its model is created, so the models reflect the transactions
    // just set. models[0] goes on the left and models[1] on the right.
    DiffTreeModel[] models = DiffTreeModel.diff(leftPanel.createTreeTableModel(), rightPanel.createTreeTableModel());
    DiffJTreeTable treeTable1 = new DiffJTreeTable(models[0]) {
      public void doLayout()
      {
        // Column 0 is fitted to its names and column 1 packed to its contents on every layout,
        // before the table lays out the rest.
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 0);
        super.doLayout();
      }
    };
    JScrollPane scrollPane1 = createScrollPane(treeTable1);
    treeTable1.prepareStyle();
    // Built like the left table but over the right-hand model, so both sides get the same column
    // fitting.
    DiffJTreeTable treeTable2 = new DiffJTreeTable(models[1]) {
      public void doLayout()
      {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 0);
        super.doLayout();
      }
    };
    JScrollPane scrollPane2 = createScrollPane(treeTable2);
    treeTable2.prepareStyle();
    SearchFilter.syncScrollBars(scrollPane1, scrollPane2);
    TreeLinker.linkTrees(treeTable1.getTree(), treeTable2.getTree(), true);
    // New tables and scroll panes are built on every call, and setting the split pane's components
    // replaces the previous pair.
    splitPane.setLeftComponent(scrollPane1);
    splitPane.setRightComponent(scrollPane2);
  }

  public void clearNodes()
  {
    super.clearNodes();
    leftPanel.refresh();
    rightPanel.refresh();
  }
}
