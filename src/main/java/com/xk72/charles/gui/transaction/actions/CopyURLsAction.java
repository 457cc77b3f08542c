/*
 * Gathers every transaction under the given nodes with a TransactionCollector. Their URLs are
 * joined into one newline-separated text, which is put on the system clipboard.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Puts the URLs of every transaction under the given nodes on the system clipboard, one a line.
 */
public class CopyURLsAction extends AbstractAction {
  private ModelNode[] nodes;

  public CopyURLsAction(ModelNode[] nodes) {
    super("Copy URLs", IconCache.loadIcon("Copy", "menu"));
    this.nodes = nodes;
  }

  public CopyURLsAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent e) {
    TransactionCollector collector = new TransactionCollector();
    collector.addNodes(nodes);
    List transactions = collector.getTransactions();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < transactions.size(); i++) {
      try {
        // A transaction whose URL is malformed is skipped, so two good URLs around a bad one give
        // "url1\nurl2\n". Each line, the last one included, ends in a newline.
        buf.append(((Transaction) transactions.get(i)).toURL().toString());
        buf.append('\n');
      } catch (MalformedURLException ex) {
      }
    }
    // With no transactions, or none with a valid URL, the clipboard is still replaced, with empty
    // text.
    StringSelection selection = new StringSelection(buf.toString());
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }
}
