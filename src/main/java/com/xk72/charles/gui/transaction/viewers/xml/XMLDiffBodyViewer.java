package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XMLDiffBodyViewer extends XmlTextViewer {
    private DiffPanel diffView;
    private JPanel panel;

    public XMLDiffBodyViewer() {
        this.diffView = new DiffPanel();

        this.panel = new JPanel(new BorderLayout());
    }

    public final ViewerResult computeResult(Transaction transaction, int target) {
        // The second transaction to compare is stored as a property of the first.
        Transaction diffTransaction = (Transaction) transaction.getProperty("Transaction.Diff");

        try {
            String first;
            String second;
            // If either side has no formatted XML, there is nothing to diff and the result is
            // null.
            if ((first = formatXml(transaction, target)) == null
                    || (second = formatXml(diffTransaction, target)) == null) {
                return null;
            }

            // Both documents are compared line by line after formatting.
            String[] firstLines = first.split("\n");
            String[] secondLines = second.split("\n");

            List rows = (new org.a.a.a.a(firstLines, secondLines)).a();

            diffView.buildDiffRows(firstLines, secondLines, rows);

        } catch (SAXParseException e) {
            return errorResult(transaction, e);
        } catch (ParserConfigurationException e) {
            return errorResult(transaction, e);
        } catch (SAXException e) {
            return errorResult(transaction, e);
        } catch (IOException e) {
            return errorResult(transaction, e);
        }

        return new ViewerResult(diffView.getComponent());
    }

    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Clears any previous view. A null result leaves the panel empty.
     */
    protected final void showResult(ViewerResult result) {
        panel.removeAll();
        if (result != null) {
            panel.add(result.getView(), BorderLayout.CENTER);
        }
    }

    public final void clearView() {
        super.clearView();
        panel.removeAll();
    }
}
