/*
 * Shows two XML bodies side by side with their differences marked. The body of this transaction
 * and the body of the transaction stored under its "Transaction.Diff" property are parsed into XML
 * tree models and aligned with DiffNodeComparator. The two resulting tree tables sit in a split
 * pane with synchronized scroll bars and linked trees, inside a panel that showResult refills.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.SearchFilter;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeModel;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XmlDiffViewer extends XMLTreeBodyViewer {
  private JPanel panel = new JPanel(new BorderLayout());
  /**
   * The same split pane is reused across results, and both of its sides are replaced on each
   * computeResult.
   */
  private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

  public XmlDiffViewer() {
    // Extra space is shared equally between the two sides when the pane is resized.
    splitPane.setResizeWeight(0.5);
  }

  public final ViewerResult computeResult(Transaction paramTransaction, int paramInt) {
    DiffJTreeTable diffJTreeTable;
    Document document2;
    Document document1;
    DiffJTreeTable diffJTreeTable1;
    try {
      Transaction transaction = (Transaction)paramTransaction.getProperty("Transaction.Diff");
      // If either side fails to produce a document, the result is null rather than an error.
      if ((document1 = parseDocument(paramTransaction, paramInt)) == null)
        return null; 
      if ((document2 = parseDocument(transaction, paramInt)) == null)
        return null; 
      // diff returns one model per input: index 0 for this transaction, shown on the left, and
      // index 1 for the compared transaction, shown on the right.
      DiffTreeModel[] arrayOfDiffTreeModel = DiffTreeModel.diff(new XmlTreeModel(document1), new XmlTreeModel(document2), new DiffNodeComparator());
      showView(diffJTreeTable1 = new DiffXMLTreeBodyViewerClosure(this, arrayOfDiffTreeModel[0]));
      diffJTreeTable1.prepareStyle();
      showView(diffJTreeTable = new DiffXMLTreeBodyViewerClosure2(this, arrayOfDiffTreeModel[1]));
      diffJTreeTable.prepareStyle();
      JScrollPane jScrollPane1 = new JScrollPane(diffJTreeTable1);
      JScrollPane jScrollPane2 = new JScrollPane(diffJTreeTable);
      // Synchronized scroll bars and linked trees keep the two sides moving together while the
      // user browses.
      SearchFilter.syncScrollBars(jScrollPane1, jScrollPane2);
      TreeLinker.linkTrees(diffJTreeTable1.getTree(), diffJTreeTable.getTree(), false);
      this.splitPane.setLeftComponent(jScrollPane1);
      this.splitPane.setRightComponent(jScrollPane2);
      // Opens the first row of the left tree so the top level is visible at once.
      diffJTreeTable1.getTree().expandRow(0);
      return new ViewerResult(this.splitPane);
    } catch (SAXException sAXException) {
      return errorResult(paramTransaction, sAXException);
    } catch (ParserConfigurationException parserConfigurationException) {
      return errorResult(paramTransaction, parserConfigurationException);
    } catch (IOException iOException) {
      return errorResult(paramTransaction, iOException);
    } 
  }
  
  public final JComponent getComponent() {
    return this.panel;
  }
  
  /**
   * Clears the panel before adding the new view, so a null result leaves it empty.
   */
  protected final void showResult(ViewerResult paramViewerResult) {
    this.panel.removeAll();
    if (paramViewerResult != null)
      this.panel.add(paramViewerResult.getView(), "Center"); 
  }
  
  public final void clearView() {
    super.clearView();
    this.panel.removeAll();
  }
}
