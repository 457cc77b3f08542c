/*
 * Builds a URL for the node given at construction and, if there is one, puts its text on the
 * system clipboard with the selection as its own owner.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Puts the URL of a transaction, host or path on the system clipboard.
 */
public class CopyURLAction extends AbstractAction {
  private ModelNode node;

  public CopyURLAction(ModelNode node) {
    super("Copy URL", IconCache.loadIcon("Copy", "menu"));
    this.node = node;
  }

  /**
   * Only transactions and paths yield a URL; any other node gives null, and then the action does
   * nothing.
   */
  static URL toURL(ModelNode node) throws MalformedURLException {
    if (node instanceof Transaction) {
      return ((Transaction) node).toURL();
    } else if (node instanceof Path) {
      return ((Path) node).toURL();
    }
    return null;
  }

  public void actionPerformed(ActionEvent e) {
    // A MalformedURLException leaves the clipboard unchanged and is not reported.
    try {
      URL url = toURL(node);
      if (url != null) {
        StringSelection selection = new StringSelection(url.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
      }
    } catch (MalformedURLException ex) {
    }
  }
}
