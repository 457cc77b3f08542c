/*
 * Diff tab that compares the decoded body of a transaction with the body of the transaction held
 * in its "Transaction.Diff" property. Both bodies are split into lines and diffed, and a DiffPanel
 * shows the result.
 */
package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionBodyViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

public final class DiffTextViewer extends TransactionBodyViewer
{
  private DiffPanel panel;

  public DiffTextViewer()
  {
    this.panel = new DiffPanel();
  }

  public boolean isApplicable(Transaction transaction, int flags)
  {
    // Only the first transaction's body is checked. The compared transaction may lack a body, and
    // its side then shows as empty text.
    return getBodyStream(transaction, flags) != null;
  }

  public String getTitle()
  {
    return "Text";
  }

  public void loadTransaction(Transaction transaction, int flags)
  {
    Transaction t2 = (Transaction) transaction.getProperty("Transaction.Diff");
    Fields h1 = getHeaders(transaction, flags);
    final byte[] body1 = getBodyBytes(transaction, flags);
    Fields h2 = getHeaders(t2, flags);
    final byte[] body2 = getBodyBytes(t2, flags);
    // Each body is decoded with the charset from its own side's headers, so the two sides may use
    // different encodings. A side without a body becomes "".
    String s1 = (body1 != null) ? ContentTypes.decodeText(h1, body1) : "";
    String s2 = (body2 != null) ? ContentTypes.decodeText(h2, body2) : "";
    // Splitting only on "\n" leaves a trailing "\r" on each line of CRLF text.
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
