/*
 * Shows a multipart request or response body as a two-column tree table of its parts. canView
 * accepts a transaction side only when it has headers, a multipart content type and a body.
 * computeResult then parses the body stream, using the Content-Type header, into a MultipartBody,
 * wraps it in a MultipartTreeModel and builds the table around that model. A parse failure yields
 * a text message result instead of a table. The treeTable field is replaced on each computeResult
 * call.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;

public class MultipartBodyViewer extends AsyncTransactionViewer {
    protected JTreeTable treeTable;

    public final String getTitle() {
        return "Multipart";
    }

    public ViewerResult computeResult(Transaction transaction, int tab) {
        Fields headers = getHeaders(transaction, tab);
        InputStream body = getBodyStream(transaction, tab);
        String ct = ContentTypes.getContentType(headers);

        MultipartTreeModel model = null;
        try {
            // MultipartBody may throw IOException while reading the stream; model stays null only
            // on that path, and that path returns at once.
            model = new MultipartTreeModel(new MultipartBody(body, ct));
        } catch (IOException e) {
            return messageResult("Failed to decode Multipart body");
        }

        treeTable = new JTreeTable(model) {
            public void doLayout() {
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.fillRemainingWidth(this, 1);
                super.doLayout(); 
            }
        };
        // The root is the MultipartBody itself, so hiding it leaves the parts as the top-level
        // rows.
        treeTable.getTree().setRootVisible(false);
        // Expand handles are needed only when at least one part has children, which in
        // MultipartTreeModel means an attachment with a file name or a nonzero length.
        treeTable.getTree().setShowsRootHandles(model.hasChildWithChildren());
        treeTable.addMouseListener(new CellValuePopupListener(1));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        TableLayoutUtils.styleTable(treeTable);

        return new ViewerResult(treeTable);
    }

    public final boolean canView(Transaction transaction, int target) {
        Fields headers = getHeaders(transaction, target);
        if (headers != null) {
            return MultipartBody.isMultipart(headers) && hasBody(transaction, target);
        } else {
            return false;
        }
    }
}
