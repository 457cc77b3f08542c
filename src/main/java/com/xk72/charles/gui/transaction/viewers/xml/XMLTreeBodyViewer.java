/*
 * Parses a transaction body into a DOM document and shows it as an expandable tree table.
 * computeResult gets the document from the inherited parseDocument, wraps it in an XmlTreeModel
 * and a JTreeTable, then has configureTable set up rendering, layout and listeners. Configuration,
 * I/O and SAX failures all become an error result instead of propagating, and a null document
 * gives a null result.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLTreeBodyViewer extends XMLDocumentViewer implements TransactionAwareViewer {

   public final String getTitle() {
      return "XML";
   }

   public final int getIndex() {
      // The rank moves one step away from the inherited index, e.g. a base of 10 gives 11 when
      // matchedByPath is set and 9 when it is not.
      return super.getIndex() + (matchedByPath ? +1 : -1);
   }

   public ViewerResult computeResult(Transaction t, int index) {
      Document doc;

      try {
         doc = parseDocument(t, index);
      }
      catch (ParserConfigurationException e) {
         return errorResult(t, e);
      }
      catch (IOException e) {
         return errorResult(t, e);
      }
      catch (SAXException e) {
         return errorResult(t, e);
      }

      if (doc != null) {
         XmlTreeModel treeModel = new XmlTreeModel(doc);
         JTreeTable treeTable = new JTreeTable(treeModel);

         configureTable(treeTable);
         // configureTable has already hidden the root, so row 0 is the first visible row, and
         // expanding it opens one level below it.
         treeTable.getTree().expandRow(0);

         return new ViewerResult(treeTable);
      }

      return null;
   }

   protected static void configureTable(JTreeTable treeTable) {
      treeTable.getTree().setRootVisible(false);
      treeTable.getTree().setShowsRootHandles(true);
      treeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
      treeTable.getTree().setCellRenderer(new XMLTreeCellRenderer());
      TableLayoutUtils.styleTable(treeTable);
      
      treeTable.addMouseListener(new CellValuePopupListener(2));
   }
   
}
