package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

/**
 * A TransactionViewer that wants to receive notifications that a
 * Transaction has been selected.
 */
public interface TransactionAwareViewer extends TransactionViewer {
    /**
     * DelegatingViewer forwards these calls only to wrapped viewers that implement this interface.
     */
    void onSelect(Transaction transaction);

    void onDeselect(Transaction transaction);
}
