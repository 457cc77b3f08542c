/*
 * Diff tab that compares the header block of a transaction with that of the transaction held in
 * its "Transaction.Diff" property. Each block is turned into text and split into lines. The lines
 * and the change list from a line diff go to a DiffPanel, which builds the rows shown.
 */
package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionBodyViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

public final class DiffHeadersViewer extends TransactionBodyViewer
{
  private DiffPanel panel;

  public DiffHeadersViewer()
  {
    this.panel = new DiffPanel();
  }

  /**
   * Offered for every transaction, because a missing header block is treated as empty text.
   */
  public boolean isApplicable(Transaction transaction, int flags)
  {
    return true;
  }

  public String getTitle()
  {
    return "Headers";
  }

  public int getOrder()
  {
    return 4;
  }

  public void loadTransaction(Transaction transaction, int flags)
  {
    Transaction t2 = (Transaction) transaction.getProperty("Transaction.Diff");
    Fields h1 = getHeaders(transaction, flags);
    Fields h2 = getHeaders(t2, flags);
    // A null header block becomes "", and "".split("\n") yields one empty line, so each side
    // always has at least one line to diff.
    String s1 = (h1 != null) ? h1.toString() : "";
    String s2 = (h2 != null) ? h2.toString() : "";
    String[] lines1 = s1.split("\n");
    String[] lines2 = s2.split("\n");
    org.a.a.a.a d = new org.a.a.a.a(lines1, lines2);
    java.util.List changes = d.a();
    panel.buildDiffRows(lines1, lines2, changes);
  }

  public void addScrollListener(MouseListener listener)
  {
    panel.getComponent().addMouseListener(listener);
  }

  public void clearView()
  {
    panel.clear();
  }

  public JComponent getComponent()
  {
    return panel.getComponent();
  }
}
