/*
 * Shows an AMF remoting exchange as a list of method calls, each pairing its request parameters
 * with its result. The request and response bodies are decoded with one shared AMFContext, and the
 * response is decoded against the decoded request. The resulting method list feeds an
 * AMFRPCTreeModel. The tree table hides its root and starts with each method expanded. When there
 * is more than one method, the top-level rows are collapsed again.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFContext;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC$AMFMethodList;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.io.EOFException;
import java.io.IOException;

public final class AMFRPCBodyViewer extends AMFViewerBase {
    /**
     * Set to the most recently built table each time computeResult succeeds.
     */
    private JTreeTable table;

    public final String getTitle() {
        return "AMF RPC";
    }

    /**
     * The flags argument is ignored. The request must carry an AMF content type. The response must
     * also be AMF, but only once a response header exists. For example, an AMF request still
     * waiting for its response is applicable.
     */
    public final boolean isApplicable(Transaction transaction, int flags) {
        if (!super.isApplicable(transaction, FLAG_REQUEST)) {
            return false;
        }

        if (transaction.getResponseHeader() != null && !super.isApplicable(transaction, FLAG_RESPONSE)) {
            return false;
        }

        return true;
    }

    /**
     * Reads both decoded bodies regardless of the flags. A missing request gives null, while a
     * missing response only leaves out the results.
     */
    public final ViewerResult computeResult(Transaction transaction, int flags) {
        try {
            byte[] request = transaction.getDecodedRequestBody();
            byte[] response = transaction.getDecodedResponseBody();
            if (request == null) {
                return null;
            }

            // The same context goes to both decode calls, so state gathered while decoding the
            // request is available when decoding the response.
            AMFContext context = new AMFContext();
            AMFMessage requestStream = AMFRPC.decodeRequest(request, context);
            AMFMessage responseStream;
            try {
                // The response is decoded with the decoded request as a parameter, so the request
                // must be decoded first.
                responseStream = response != null ? AMFRPC.decodeResponse(response, requestStream, context) : null;
            } catch (EOFException e) {
                // A truncated response is shown without results
                responseStream = null;
            }
            AMFRPC$AMFMethodList methodList = AMFRPC.getMethods(transaction, requestStream, responseStream);
            AMFRPCTreeModel model = new AMFRPCTreeModel(methodList);

            table = new JTreeTable(model) {
                public void doLayout() {
                    TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                    TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
                    TableLayoutUtils.fillRemainingWidth(this, 2);
                    super.doLayout();
                }
            };
            table.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
            // The hidden root is the "Methods" node. Root handles keep each method row expandable
            // at the top level.
            table.getTree().setRootVisible(false);
            table.getTree().setShowsRootHandles(true);

            // The row count is read once, and rows are walked from the bottom so that expanding a
            // row does not shift the rows above it. When there are several methods, collapsing row
            // i hides its descendants, but JTree remembers that they were expanded and restores
            // them when the user reopens that row.
            for (int i = table.getRowCount() - 1; i >= 0; i--) {
                table.getTree().expandRow(i);
                table.getTree().expandRow(i + 2);
                table.getTree().expandRow(i + 1);
                if (methodList.size() > 1) {
                    table.getTree().collapseRow(i);
                }
            }

            table.addMouseListener(new ReferenceClickListener(model));
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            TableLayoutUtils.styleTable(table);

            return new ViewerResult(table);
        } catch (IOException e) {
            // An IOException from decoding either body is shown as the error result and is not
            // thrown.
            return errorResult(transaction, e);
        }
    }
}
