/*
 * Decodes a request or response body as AMF and shows it as a three-column tree table. A full
 * AMFMessage becomes the tree root. Any other decoded object is put under a single "AMF Object"
 * node. Decoding first tries a whole message and then falls back to a bare AMF3 object. Both tree
 * shapes go through configureTable, which adds automatic expansion, reference navigation on double
 * click, and styling. A body that is not AMF produces a plain message instead of the generic error
 * view.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.NotAMFException;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.swing.event.TreeExpansionListener;

public class AMFBodyViewer extends AMFViewerBase {
    /**
     * Label of the root node used when the body is a bare object rather than an AMFMessage.
     */
    private static final String PROPERTY = "AMF Object";

    public final String getTitle() {
        return "AMF";
    }

    /**
     * Returns null when there are no body bytes. An IOException from decoding, including a
     * NotAMFException, is turned into an error or message result instead of being thrown.
     */
    public ViewerResult computeResult(Transaction transaction, int flags) {
        try {
            Object body = decodeBody(transaction, flags);
            if (body == null) {
                return null;
            }

            // A full message gets the message as its root and extra expansion below row 3. A bare
            // object gets no extra expansion beyond what configureTable does.
            if (body instanceof AMFMessage) {
                AMFMessage obj = (AMFMessage) body;

                AmfNode model = new AmfNode(obj);

                // Columns 0 and 1 are sized to their content plus 5 of padding, and column 2 takes
                // whatever width is left. Widths are set before super.doLayout so that the layout
                // uses them.
                JTreeTable treeTable = new JTreeTable(model) {
                    public void doLayout() {
                        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
                        TableLayoutUtils.fillRemainingWidth(this, 2);
                        super.doLayout();
                    }
                };
                // configureTable has already expanded row 2 before this loop reads the row count.
                configureTable(treeTable, model);
                // The row count is read once, then rows are walked from the last one up to row 3.
                // Expanding row i adds rows only below it, so the rows above keep their indexes.
                // The second call then expands the row three below i, which may be one of the rows
                // just added.
                for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; i--) {
                    treeTable.getTree().expandRow(i);
                    treeTable.getTree().expandRow(i + 3);
                }

                return new ViewerResult(treeTable);
            } else {
                // A body that is not a message, such as a bare AMF3 object, is wrapped in a
                // labelled PropertyNode so the tree has a single root.
                Object rootAmf = body;

                PropertyNode root = new PropertyNode(PROPERTY, rootAmf);
                AmfNode model = new AmfNode(root);

                JTreeTable treeTable = new JTreeTable(model) {
                    public void doLayout() {
                        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
                        TableLayoutUtils.fillRemainingWidth(this, 2);
                        super.doLayout();
                    }
                };
                configureTable(treeTable, model);

                return new ViewerResult(treeTable);
            }
        } catch (IOException e) {
            return errorResult(transaction, e);
        }
    }

    /**
     * Only NotAMFException gets the text pointing to the Text view. Every other error goes to the
     * inherited handling.
     */
    protected final ViewerResult errorResult(Transaction transaction, Throwable error) {
        if (error instanceof NotAMFException) {
            return messageResult("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
        }
        return super.errorResult(transaction, error);
    }

    /**
     * Returns null when getBodyBytes finds no bytes for the flags, which computeResult shows as no
     * result.
     */
    protected final Object decodeBody(Transaction transaction, int flags) throws IOException {
        byte[] data = getBodyBytes(transaction, flags);
        if (data != null) {
            AMFDecoder decoder = new AMFDecoder();
            try {
                return decoder.deserialize(data);
            } catch (NotAMFException e) {
                // Fall back to a bare AMF3 object; report the original failure if that fails too
                try {
                    // A fresh call on the same decoder instance, this time reading the bytes as a
                    // single AMF3 object.
                    return decoder.deserializeAMF3Object(data);
                } catch (NotAMFException e2) {
                    // Throws the first exception rather than e2, so the error reported is the one
                    // from decoding a whole message.
                    throw e;
                }
            }
        }

        return null;
    }

    /**
     * Builds the same table as the AMFMessage branch of computeResult, including the expansion
     * loop from row 3.
     */
    private ViewerResult buildTree(AMFMessage obj) {
        AmfNode model = new AmfNode(obj);

        JTreeTable treeTable = new JTreeTable(model) {
            public void doLayout() {
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
                TableLayoutUtils.fillRemainingWidth(this, 2);
                super.doLayout();
            }
        };
        configureTable(treeTable, model);
        for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; i--) {
            treeTable.getTree().expandRow(i);
            treeTable.getTree().expandRow(i + 3);
        }

        return new ViewerResult(treeTable);
    }

    /**
     * Builds the same table as the non-message branch of computeResult, with no expansion beyond
     * configureTable.
     */
    private ViewerResult buildRpcTree(Object rootAmf) {
        PropertyNode root = new PropertyNode(PROPERTY, rootAmf);
        AmfNode model = new AmfNode(root);

        JTreeTable treeTable = new JTreeTable(model) {
            public void doLayout() {
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
                TableLayoutUtils.fillRemainingWidth(this, 2);
                super.doLayout();
            }
        };
        configureTable(treeTable, model);

        return new ViewerResult(treeTable);
    }

    /**
     * The listener is registered before row 2 is expanded, so it is already in place when that
     * expansion fires its event. The click listener receives the same model so it can search it
     * for reference targets.
     */
    protected static void configureTable(JTreeTable treeTable, AmfNode model) {
        TreeExpansionListener l = new AutoExpandTreeListener();
        treeTable.getTree().addTreeExpansionListener(l);

        treeTable.getTree().expandRow(2);
        treeTable.addMouseListener(new ReferenceClickListener(model));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        TableLayoutUtils.styleTable(treeTable);
    }
}
