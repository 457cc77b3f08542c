/*
 * Shows a transaction body as re-indented XML text in a read-only editor pane. computeResult calls
 * formatXml, which runs a non-validating, namespace-unaware SAX parse. That parse uses one
 * XmlPrettyPrintHandler as both the content handler and the lexical handler and returns the
 * handler's buffered text. Parse errors become a message with line and column, and other failures
 * go to the inherited error result. The same editor pane is reused for every result.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XmlTextViewer extends XMLViewerBase {

   private JEditorPane editorPane = new JEditorPane();


   public XmlTextViewer() {
      
      editorPane.setEditable(false);
      TextAreaUtils.configureXmlEditor(editorPane);
   }

   public final String getTitle() {
      return "XML Text";
   }

   public ViewerResult computeResult(Transaction transaction, int index) {
      
      String formattedXml;

      try {
         formattedXml = formatXml(transaction, index);
      }
      catch (ParserConfigurationException e) {
         return errorResult(transaction, e);
      }
      catch (SAXException e) {
         return errorResult(transaction, e);
      }
      catch (IOException e) {
         return errorResult(transaction, e);
      }

      if (formattedXml != null) {
         return showText(formattedXml);
      }

      return null;
   }

   /**
    * A parse error carries a position, so it gets a message such as "Reason: ... Line: 3 Column:
    * 14"; any other exception falls back to the inherited handling.
    */
   protected final ViewerResult errorResult(Transaction t, Throwable e) {
      
      if (e instanceof SAXParseException) {
         SAXParseException p = (SAXParseException) e;
         
         return messageResult("Failed to Parse XML Document\nReason: " + p.getMessage() + "\nLine: " +
               p.getLineNumber() + " Column: " + p.getColumnNumber());
      }
      else {
         return super.errorResult(t, e);
      }
   }
   
   protected final String formatXml(Transaction t, int index) throws IOException, ParserConfigurationException, SAXException {
      
      if (canView(t, index)) {
         SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
         saxParserFactory.setValidating(false);
         saxParserFactory.setNamespaceAware(false);

         SAXParser saxParser = saxParserFactory.newSAXParser();
         XmlPrettyPrintHandler h = new XmlPrettyPrintHandler(this);
         // Comment, CDATA and DTD events reach the handler only through the standard SAX
         // lexical-handler property; the content handler alone never receives them.
         saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", h);
         XMLReader reader = saxParser.getXMLReader();
         
         reader.setEntityResolver(new EmptyEntityResolver());
         reader.setContentHandler(h);

         reader.parse(createInputSource(t, index));

         return h.output.toString();
      }

      return null;
   }

   private ViewerResult showText(String text) {
      TextAreaUtils.syncLineWrap(editorPane);
      editorPane.setText(text);
      // Collapsing the selection to offset 0 puts the caret at the start of the new text.
      editorPane.setSelectionStart(0);
      editorPane.setSelectionEnd(0);
      editorPane.invalidate();

      return new ViewerResult(editorPane);
   }
}
