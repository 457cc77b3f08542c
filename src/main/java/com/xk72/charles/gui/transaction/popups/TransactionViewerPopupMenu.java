/*
 * Context menu for a transaction viewer. Over a text component it first adds copy-to-clipboard and
 * Base64-decode actions bound to that component and a separator, then the standard transaction
 * entries.
 */
package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.actions.Base64DecodeAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public class TransactionViewerPopupMenu extends TransactionPopupMenu {
    public TransactionViewerPopupMenu(Transaction transaction) {
        super(transaction, null);
    }

    protected void prepare(Component source) {
        if (source instanceof JTextComponent) {
            add(new CopyToClipboardAction.TextComponent((JTextComponent) source));
            add(new Base64DecodeAction((JTextComponent) source));
            addSeparator();
        }

        // Runs after the text actions so those appear at the top, passing false to the
        // superclass's two-argument prepare.
        super.prepare(source, false);
    }
}
