/*
 * Shows validator results for a transaction in a tree table titled "Validation", and turns a
 * message's line and column into a range of the decoded response body. A double-click on a message
 * row reaches ValidationRowClickListener, which calls locateMessage and passes the resulting
 * SearchHit to a NodeSelector. locateMessage walks the body one line at a time with
 * endOfEarliestMatch, counting "\n", "\r\n" and "\r" as line ends. setNodes expands the tree one
 * level each time new nodes are set.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

public final class ValidationPanel extends GeneralPanel {
    /**
     * Order matters: a tie on index keeps the earlier entry, so "\r\n" must come before "\r" or a
     * CRLF would be read as two line ends.
     */
    static final String[] lineSeparators = new String[]{"\n", "\r\n", "\r"};

    public ValidationPanel(TransactionDetailBase transactionDetail, final NodeSelector selector) {
        super(transactionDetail);
        CellValuePopupListener.reorderCellValueListeners(treeTable);
        treeTable.addMouseListener(new ValidationRowClickListener(this, selector));
    }

    public final void setNodes(ModelNode[] nodes) {
        super.setNodes(nodes);
        // Runs after super.setNodes so the expansion applies to the nodes just set.
        TreeLinker.expandToDepth(treeTable.getTree(), true, 1);
    }

    public final String getTitle() {
        return "Validation";
    }

    // Maps the message's line and column onto a range in the decoded response body.
    static SearchHit locateMessage(ValidatorTransaction transaction, ValidatorMessage validatorMessage) {
        Transaction tx;

        String decodedResponseBodyAsString = (tx = transaction.getSource()).getDecodedResponseBodyAsString();
        // A missing line becomes 0, which skips the loop and targets the first line. A missing
        // column becomes -1, which selects the whole line.
        int line = validatorMessage.getLine() != null ? validatorMessage.getLine().intValue() : 0;
        int col = validatorMessage.getCol() != null ? validatorMessage.getCol().intValue() : -1;
        int currentLine = 1;
        int currentIndex = 0;
        int nextMatch = endOfEarliestMatch(decodedResponseBodyAsString, lineSeparators, currentIndex);

        // Each pass moves currentIndex to the start of the next line, stopping early if the body
        // has no more line ends.
        while (line > currentLine && nextMatch != -1) {
            ++currentLine;
            currentIndex = nextMatch;
            nextMatch = endOfEarliestMatch(decodedResponseBodyAsString, lineSeparators, currentIndex);
        }

        if (line <= currentLine) {
            if (col != -1) {
                if (currentIndex + col < decodedResponseBodyAsString.length()) {
                    return new SearchHit(transaction, 8, currentIndex + col, currentIndex + col + 1);
                }

                // If line start plus column reaches the end of the body, the first character of
                // the line is selected instead.
                return new SearchHit(transaction, 8, currentIndex, currentIndex + 1);
            }

            // The range ends past the line terminator, because endOfEarliestMatch returns the
            // index after the separator.
            if ((nextMatch = endOfEarliestMatch(decodedResponseBodyAsString, lineSeparators, currentIndex)) != -1) {
                return new SearchHit(transaction, 8, currentIndex, nextMatch);
            }

            // A last line with no terminator runs to the end of the body.
            return new SearchHit(transaction, 8, currentIndex, decodedResponseBodyAsString.length());
        }

        return new SearchHit(transaction, 8, 0, 0);
    }

    // Returns the index just past the earliest of the given strings found from marker on, or -1 if none is found.
    static int endOfEarliestMatch(String string, String[] stringArray, int marker) {
        String match = null;
        int earliestIndex = -1;
        for (int i = 0; i < stringArray.length; ++i) {
            int nextIndex;
            if ((nextIndex = string.indexOf(stringArray[i], marker)) != -1 && (earliestIndex == -1 || nextIndex < earliestIndex)) {
                earliestIndex = nextIndex;
                match = stringArray[i];
            }
        }

        if (match != null) earliestIndex += match.length();
        return earliestIndex;
    }
}
