/*
 * Edits the transaction's query string as a Name/Value table, using the same panel and button
 * layout as the form body editor. It is offered for every transaction. computeResult parses
 * getQuery into a FormData, with the header charset when headers exist. save writes the serialised
 * pairs back as the query, or null when nothing is left.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.FormData;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class URLEncodedQueryEditor
extends AsyncTransactionViewer {
    private Transaction transaction;
    private FormData parser;
    private JPanel panel = new JPanel();
    private JTable table;

    public URLEncodedQueryEditor() {
        this.panel.setLayout(new BorderLayout());
        this.panel.add(super.getScrollPane(), "Center");
        this.table = new MemoryJTable("URLEncodedQueryEditor.TABLE_COLUMN_STATES"){

            @Override
            protected void layoutColumns() {
                // The name column is sized to its content plus 5 of padding and the value column
                // takes the rest.
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.fillRemainingWidth(this, 1);
            }
        };
        // Losing focus ends an edit, so a half-typed value is not lost when the user moves away.
        TableLayoutUtils.setTerminateEditOnFocusLost(this.table);
        TableLayoutUtils.styleTable(this.table);
        JPanel jPanel = AddRemoveUpDownTableHelper.createUpDownButtonPanel(this.table, 0);
        this.panel.add(jPanel, "South");
    }

    @Override
    public final JComponent getScrollPane() {
        return this.panel;
    }

    @Override
    public final String getTitle() {
        return "Query String";
    }

    @Override
    public final int getPosition() {
        return 4;
    }

    @Override
    public final boolean isApplicable(Transaction transaction, int n) {
        // Applicable to every transaction and side, because the query is read from the transaction
        // itself and not from headers or body.
        return true;
    }

    @Override
    public final ViewerResult computeResult(Transaction transaction, int n) {
        EditableURLEncodedParserTableModel editableURLEncodedParserTableModel;
        String string = transaction.getQuery();
        // A null query is parsed as empty, which gives a table with no rows.
        if (string == null) {
            string = "";
        }
        Fields fields = this.getHeaders(transaction, n);
        // With no headers the charset passed is null, leaving the choice to FormData.
        this.parser = new FormData(string, fields != null ? ContentTypes.getCharset(fields) : null);
        this.transaction = transaction;
        editableURLEncodedParserTableModel = new EditableURLEncodedParserTableModel(this.parser);
        this.table.setModel(editableURLEncodedParserTableModel);
        return new ViewerResult(this.table);
    }

    @Override
    public final void clearView() {
        super.clearView();
        this.transaction = null;
        // Both are cleared, and save then skips writing because the transaction is null.
        this.parser = null;
    }

    @Override
    public final boolean save() {
        if (!super.save()) {
            return false;
        }
        TableLayoutUtils.stopAllCellEditing((Container)this.table);
        if (this.transaction != null) {
            String string;
            // For example, removing every row serialises to "", which is stored as a null query
            // instead of an empty one.
            if ((string = this.parser.toString()).length() > 0) {
                this.transaction.setQuery(string);
            } else {
                this.transaction.setQuery(null);
            }
        }
        return true;
    }
}
