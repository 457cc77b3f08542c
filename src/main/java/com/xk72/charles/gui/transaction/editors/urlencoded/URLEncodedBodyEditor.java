/*
 * Shows a URL-encoded form body as an editable Name/Value table and saves the edits back as the
 * body. isApplicable accepts POST transactions that have one of two form content types, or that
 * have no headers or content type at all. computeResult decodes the body into a FormData and binds
 * a fresh table model to it. save serialises that FormData, stores it as the body and resets
 * Content-Type. The table sits in a panel above a button strip, and getScrollPane returns this
 * panel in place of the inherited scroll pane.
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

public final class URLEncodedBodyEditor
extends AsyncTransactionViewer {
    private Transaction transaction;
    private int requestResponseFlags;
    private FormData parser;
    /**
     * Holds the inherited scroll pane in the centre and the table's button panel at the south.
     */
    private JPanel panel = new JPanel();
    private JTable table;

    public URLEncodedBodyEditor() {
        this.panel.setLayout(new BorderLayout());
        this.panel.add(super.getScrollPane(), "Center");
        this.table = new MemoryJTable("URLEncodedBodyEditor.TABLE_COLUMN_STATES"){

            @Override
            protected void layoutColumns() {
                // The name column is sized to its content plus 5 of padding and the value column
                // fills the remaining width.
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.fillRemainingWidth(this, 1);
            }
        };
        // Losing focus ends an edit, so a typed value is not left sitting in the cell editor.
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
        return "Form";
    }

    @Override
    public final boolean isApplicable(Transaction transaction, int n) {
        Fields fields;
        // The method is compared case-insensitively, so "post" also qualifies; a null or non-POST
        // method is never applicable.
        if (transaction.getMethod() != null && transaction.getMethod().equalsIgnoreCase("POST")) {
            String contentType;
            if ((fields = this.getHeaders(transaction, n)) != null && (contentType = ContentTypes.getBaseContentType(fields)) != null) {
                return contentType.equals("application/x-www-form-urlencoded") || contentType.equals("application/x-www-urlencoded");
            }
            // A POST with no headers or no content type is still offered as a form.
            return true;
        }
        return false;
    }

    @Override
    public final ViewerResult computeResult(Transaction transaction, int n) {
        Fields fields = this.getHeaders(transaction, n);
        byte[] byArray = this.getBodyBytes(transaction, n);
        // A missing body becomes an empty string, which gives an empty table. The bytes are turned
        // into text with the platform default charset, and the header charset is passed to
        // FormData separately.
        String string = byArray != null ? new String(byArray) : "";
        this.parser = new FormData(string, ContentTypes.getCharset(fields));
        this.transaction = transaction;
        this.requestResponseFlags = n;
        // A new model is built on each call, so the table shows only the pairs of the current
        // transaction.
        EditableURLEncodedParserTableModel editableURLEncodedParserTableModel = new EditableURLEncodedParserTableModel(this.parser);
        this.table.setModel(editableURLEncodedParserTableModel);
        return new ViewerResult(this.table);
    }

    @Override
    public final void clearView() {
        // Only the transaction is dropped; the parser stays until the next computeResult, but save
        // writes nothing while the transaction is null.
        super.clearView();
        this.transaction = null;
    }

    @Override
    public final boolean save() {
        if (!super.save()) {
            return false;
        }
        TableLayoutUtils.stopAllCellEditing((Container)this.table);
        if (this.transaction != null) {
            byte[] byArray = null;
            String string = this.parser.toString();
            // An empty serialisation stores a null body instead of zero bytes; a non-empty one is
            // encoded with the platform default charset.
            if (string.length() > 0) {
                byArray = string.getBytes();
            }
            this.setBody(this.transaction, this.requestResponseFlags, byArray);
            Fields fields = this.getHeaders(this.transaction, this.requestResponseFlags);
            fields.removeField("Content-Type");
            // The standard form type is written on either side.
            fields.addField("Content-Type", "application/x-www-form-urlencoded");
        }
        return true;
    }
}
