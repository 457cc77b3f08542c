/*
 * Matches transactions against a case-insensitive regular expression over their text, response
 * status and summary, and also offers a helper that links two scroll panes' bars.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.session.TransactionSummary;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

import java.util.regex.Pattern;

import javax.swing.JScrollPane;

public class SearchFilter implements ModelNodeFilter {
    public SearchFilter() {}

    /**
     * One shared ScrollSyncListener on all four bars, so either pane drives the other both ways.
     */
    public static void syncScrollBars(JScrollPane scroll1, JScrollPane scroll2) {
        ScrollSyncListener l = new ScrollSyncListener(scroll1, scroll2);
        scroll1.getVerticalScrollBar().addAdjustmentListener(l);
        scroll2.getVerticalScrollBar().addAdjustmentListener(l);
        scroll1.getHorizontalScrollBar().addAdjustmentListener(l);
        scroll2.getHorizontalScrollBar().addAdjustmentListener(l);
    }

    public SearchFilter(String expression) {
        this.expression = expression;
        // Compiling here means an invalid expression throws PatternSyntaxException at
        // construction.
        pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    }

    public String getExpression() {
        return expression;
    }

    public boolean accept(ModelNode node) {
        // Editable transactions are matched through their source transaction; any other node is
        // rejected.
        if (node instanceof Transaction) return matchesTransaction((Transaction) node);
        else if (node instanceof EditableTransaction) return matchesTransaction(((EditableTransaction) node).getSource());
        else return false;
    }

    public boolean matchesTransaction(Transaction trans) {
        // Text and summary use find(), so any part may match, while the status must match as a
        // whole: "4.." accepts 404 and "40" does not; statuses of zero or less are skipped.
        if (pattern.matcher(trans.toString()).find()) return true;
        else if (trans.getResponseStatus() > 0 && pattern.matcher(trans.getResponseStatus() + "").matches()) return true;
        Object summary = TransactionSummary.getSummary(trans);
        if (summary != null && pattern.matcher(summary.toString()).find()) return true;
        else return false;
    }

    public String expression;
    public Pattern pattern;

}
