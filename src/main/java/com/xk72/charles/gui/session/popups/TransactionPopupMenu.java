/*
 * Context menu for a single transaction. It offers copy, save-body, repeat, edit and validate
 * actions for that transaction. With the full layout it also adds the shared reorder, ignore,
 * clear, SSL and tool items.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.Component;

public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
  private Transaction transaction;

  public TransactionPopupMenu(Transaction transaction, Navigator navigator) {
    super(transaction, navigator);
    this.transaction = transaction;
  }

  protected void prepare(Component component) {
    // The normal menu always uses the full layout.
    prepare(component, true);
  }

  /**
   * When shouldAddFull is false, only the per-transaction actions are added, with no separators or
   * shared items.
   */
  protected void prepare(Component component, boolean shouldAddFull) {
    add(new CopyURLAction(transaction));
    // Request copy and save items appear only when the request has a body. The response items are
    // always added but disabled when the response size is zero.
    if (transaction.getRequestSize() > 0L) {
      add(new CopyToClipboardAction.Request(transaction));
    }
    CopyToClipboardAction.Response copyResponseAction;
    (copyResponseAction = new CopyToClipboardAction.Response(transaction)).setEnabled(transaction.getResponseSize() > 0L);
    add(copyResponseAction);
    if (transaction.getRequestSize() > 0L) {
      add(new SaveBodyAction.Request(transaction));
    }
    SaveBodyAction.Response saveResponseAction;
    (saveResponseAction = new SaveBodyAction.Response(transaction)).setEnabled(transaction.getResponseSize() > 0L);
    add(saveResponseAction);
    add(new RepeatAction(transaction));
    add(new AdvancedRepeatAction(transaction));
    add(new EditAction(transaction));
    add(new ValidateAction(transaction));
    if (shouldAddFull) {
      addSeparator();
      if (addReorder()) {
        addSeparator();
      }
      addIgnore();
      addClear();
      addClearOthers();
      // The SSL Proxying item is added only for transactions whose protocol is exactly "https".
      if (transaction.getProtocol() != null && transaction.getProtocol().equals("https")) {
        addSeparator();
        addSSLProxyingSelector();
      }
      addSeparator();
      addSelectingTools();
      addSeparator();
      addUsingTools();
    }
  }

  protected Location toLocation() {
    return transaction.toLocation();
  }

}
