package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A component capable of presenting information about a
 * {@link com.xk72.charles.model.Transaction}.
 */
public interface TransactionViewer {
    /**
     * Display the request parts of the Transaction.
     */
    int FLAG_REQUEST = 1;

    /**
     * Display the response parts of the Transaction.
     */
    int FLAG_RESPONSE = 2;

    /**
     * Display the body parts of the Transaction.
     */
    int FLAG_BODY = 4;

    /**
     * Display the header parts of the Transaction.
     */
    int FLAG_HEADERS = 8;

    int getIndex();

    JComponent getComponent();

    /**
     * flags is a bitwise OR of the FLAG_ constants. For example, FLAG_RESPONSE | FLAG_HEADERS = 2
     * | 8 = 10.
     */
    void display(Transaction transaction, int flags);

    boolean isSearchable();
    Integer search(SearchHit hit);
    void highlight(SearchHit hit);

    void clearSelection();

    /**
     * Determines whether this TransactionViewer can
     * display data from the given Transaction.
     */
    boolean isApplicable(Transaction transaction, int flags);

    int getPosition();

    String getTitle();

    void addMouseListener(MouseListener listener);

    /**
     * Asked before the viewer is left; an editor saves its edits and refuses when they fail.
     */
    boolean canClose();
}
