/*
 * Shows two AMF message bodies side by side as linked tree tables, with their differences marked.
 * computeResult decodes this transaction's body and the body of the transaction stored under its
 * "Transaction.Diff" property. It wraps both as tree roots and lets DiffTreeModel.diff build one
 * model per side. Each side becomes a styled tree table in a scroll pane. The two panes scroll
 * together and their trees are linked, then both go into a split pane that showResult places in
 * the panel and clearView removes.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFStream;
import com.xk72.charles.gui.lib.SearchFilter;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeModel;
import com.xk72.charles.gui.transaction.diff.NodeComparator;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class DiffAMFBodyViewer extends AMFBodyViewer {

    /**
     * getComponent returns this panel, so its contents change between results while the panel
     * itself stays the same.
     */
    private JPanel panel = new JPanel(new BorderLayout());
    private JSplitPane splitPane;

    public DiffAMFBodyViewer() {
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setResizeWeight(0.5);
    }

    public final ViewerResult computeResult(Transaction t, int flags) {
        try {
            final Transaction diffTransaction = (Transaction) t.getProperty("Transaction.Diff");
            Object o1;
            Object o2;
            // The || short-circuits, so the diff transaction's body is decoded only after this
            // transaction's body decoded; a null from either side gives a null result.
            if ((o1 = decodeBody(t, flags)) == null || (o2 = decodeBody(diffTransaction, flags)) == null) return null;

            AmfNode amfNode1;
            AmfNode amfNode2;

            // Both sides must be the same kind. Two streams are compared directly and a stream
            // against a plain object gives a message. Two plain objects are each wrapped under an
            // "AMF Object" property node so the roots match.
            if (o1 instanceof AMFStream && o2 instanceof AMFStream) {
                amfNode1 = new AmfNode(o1);
                amfNode2 = new AmfNode(o2);
            } else if (o1 instanceof AMFStream || o2 instanceof AMFStream) {
                return messageResult("Incompatible AMF streams for compare.");
            } else {
                amfNode1 = new AmfNode(new PropertyNode("AMF Object", o1));
                amfNode2 = new AmfNode(new PropertyNode("AMF Object", o2));
            }

            DiffTreeModel[] diffTrees = DiffTreeModel.diff(amfNode1, amfNode2, new NodeComparator());

            final DiffJTreeTable treeTable1 = new DiffAMFBodyViewer$1(this, diffTrees[0]);
            final DiffJTreeTable treeTable2 = new DiffAMFBodyViewer$2(this, diffTrees[1]);

            configureTable(treeTable1, amfNode1);
            treeTable1.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            treeTable1.prepareStyle();

            configureTable(treeTable2, amfNode2);
            treeTable2.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            treeTable2.prepareStyle();

            JScrollPane sp1 = new JScrollPane(treeTable1);
            JScrollPane sp2 = new JScrollPane(treeTable2);

            SearchFilter.syncScrollBars(sp1, sp2);
            TreeLinker.linkTrees(treeTable1.getTree(), treeTable2.getTree(), false);

            // The split pane is built once in the constructor and reused, so each result replaces
            // both sides of the same pane.
            splitPane.setLeftComponent(sp1);
            splitPane.setRightComponent(sp2);

            return new ViewerResult(splitPane);

        } catch (IOException e) {
            return errorResult(t, e);
        }
    }

    public final JComponent getComponent() {
        return panel;
    }

    protected final void showResult(ViewerResult viewerResult) {
        panel.removeAll();
        if (viewerResult != null) {
            panel.add(viewerResult.getView(), BorderLayout.CENTER);
        }
    }

    public final void clearView() {
        super.clearView();
        panel.removeAll();
    }
}
