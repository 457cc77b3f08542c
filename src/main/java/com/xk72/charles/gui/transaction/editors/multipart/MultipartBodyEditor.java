/*
 * Lets the user edit a multipart body of a transaction's request or response in a tree table, and
 * writes the edits back. computeResult parses the body stream into a MultipartBody, using the
 * Content-Type header, then wraps it in an editable model and builds the table. It also keeps the
 * parser, the transaction and the side flag, so that save can re-encode that same parser with
 * MultipartBodyBuilder and replace both the body and the Content-Type header. Once clearView drops
 * the transaction, save writes nothing.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class MultipartBodyEditor extends MultipartBodyViewer {
    private Transaction transaction;
    private int requestResponseFlags;
    /**
     * Shared between computeResult and save: the table model edits this object's parts in place,
     * so save picks up the user's changes by building the new body from it.
     */
    private MultipartBody multipartParser;

    @Override
    public final ViewerResult computeResult(Transaction transaction, int n) {
        MultipartTreeModel multipartTreeModel;
        Fields fields = this.getHeaders(transaction, n);
        InputStream bodyStream = this.getBodyStream(transaction, n);
        String contentType = ContentTypes.getContentType(fields);
        try {
            this.multipartParser = new MultipartBody(bodyStream, contentType);
            multipartTreeModel = new MultipartBodyTableModel(this.multipartParser);
        }
        catch (IOException iOException) {
            // This returns before the fields below are assigned, so a failed parse leaves any
            // earlier transaction, flag and parser in place.
            return this.messageResult("Failed to decode Multipart body");
        }
        this.transaction = transaction;
        this.requestResponseFlags = n;
        this.treeTable = new JTreeTable(multipartTreeModel){

            @Override
            public void doLayout() {
                // Column 0 is sized to its content plus 5 of padding and column 1 takes the
                // remaining width, all before the normal layout runs.
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.fillRemainingWidth(this, 1);
                super.doLayout();
            }
        };
        this.treeTable.getTree().setRootVisible(false);
        // Root handles appear only when some child of the hidden root has children of its own, so
        // a flat list of parts shows no expanders.
        this.treeTable.getTree().setShowsRootHandles(multipartTreeModel.hasChildWithChildren());
        // The popup listener is given column 1, the value column.
        this.treeTable.addMouseListener(new CellValuePopupListener(1));
        this.treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        TableLayoutUtils.styleTable(this.treeTable);
        return new ViewerResult(this.treeTable);
    }

    @Override
    public final void clearView() {
        super.clearView();
        this.transaction = null;
        this.multipartParser = null;
    }

    @Override
    public final boolean save() {
        if (!super.save()) {
            return false;
        }
        // Editing is stopped first so that a value still in an open cell editor reaches the parser
        // before it is encoded.
        TableLayoutUtils.stopAllCellEditing((Container)this.treeTable);
        if (this.transaction != null) {
            Fields object;
            MultipartBodyBuilder multipartEncoder = new MultipartBodyBuilder(this.multipartParser);
            try {
                this.setBody(this.transaction, this.requestResponseFlags, multipartEncoder.getBody());
                object = this.getHeaders(this.transaction, this.requestResponseFlags);
                // The old header is removed before the new one is added, so exactly one
                // Content-Type remains, carrying the type the builder reports for the body it just
                // produced.
                object.removeField("Content-Type");
                object.addField("Content-Type", multipartEncoder.getContentType());
            }
            catch (UnsupportedEncodingException unsupportedEncodingException) {
            }
            catch (IOException iOException) {
            }
        }
        return true;
    }
}
