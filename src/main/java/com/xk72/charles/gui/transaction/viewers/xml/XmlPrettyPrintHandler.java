/*
 * Rebuilds indented XML text from SAX content and lexical events, appending everything to one
 * output buffer that the caller reads after the parse. Each start tag is left open until the next
 * event decides whether it closes with '>' or collapses to ' />'. The depth of the element stack
 * sets the tab indent. Outside CDATA, text is trimmed and re-indented line by line; inside CDATA
 * it is kept as it arrives. Comments inside the DTD are dropped.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlPrettyPrintHandler extends DefaultHandler implements LexicalHandler {
   
   StringBuffer output = new StringBuffer();
   /**
    * Holds one entry per open element, and its size is the indent depth; each entry is pushed as
    * FALSE and is restored into tagPending when that element ends.
    */
   private Stack elementStack = new Stack();
   private boolean tagPending;
   private boolean trailingSpace;
   /**
    * Set once an element receives non-blank text, so that endElement writes the closing tag on the
    * same line instead of on a new indented one.
    */
   private boolean hasText;
   

   private boolean inDoctype = false;
   private boolean inCdata = false;

   private XmlTextViewer viewer;
   
   XmlPrettyPrintHandler(XmlTextViewer viewer) {
      this.viewer = viewer;
   }

   public final void startDocument() throws SAXException {
      super.startDocument();
   }

   public final void endDocument() throws SAXException {
      super.endDocument();
   }

   public final void startElement(String uri, String localName, String qName, Attributes a) {
      closeStartTag();
      
      if (output.length() > 0) {
         output.append('\n');
      }
      writeIndent();
      // The indent is written before the push, so the root element gets no tabs and its children
      // get one.
      elementStack.push(Boolean.FALSE);
      output.append("<");
      output.append(qName); 
      
      int i = 0;
      while (i < a.getLength()) {
         output.append(" ");
         output.append(a.getQName(i));
         output.append("=\"");
         output.append(a.getValue(i));
         output.append("\"");
         
         i++;
      }
      
      tagPending = true;
      trailingSpace = false;
      hasText = false;
   }
   
   private void writeIndent() {
      for (int i = 0; i < elementStack.size(); i++) {
         output.append('\t');
      }
   }
   
   private void writeMultiline(String s) {
      int i = 0;
      int pos = s.indexOf('\n');
      while (pos != -1) {
         output.append(s.substring(i, pos));
         output.append('\n');
         writeIndent();
         
         i = pos + 1;
         // Leading whitespace on each following line is dropped so that the current tab indent
         // replaces it; at depth 2, "a\n   b" becomes "a", a newline, two tabs, then "b".
         while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
         }
         pos = s.indexOf('\n', i);
      }
      
      output.append(s.substring(i));
   }

   public final void endElement(String uri, String localName, String qName) {
      // If the start tag is still open, no content arrived, so the element collapses; e.g. <a></a>
      // prints as <a />.
      boolean singleTag = tagPending;
      if (!elementStack.isEmpty()) {
         tagPending = ((Boolean) elementStack.pop()).booleanValue();
      }
      if (!singleTag) {
         if (!hasText) {
            output.append('\n');
            writeIndent();
         }
         output.append("</");
         output.append(qName);
         output.append(">");
      }
      else {
         output.append(" />");
      }
      
      trailingSpace = false;
      hasText = false;
   }

   public final void processingInstruction(String target, String data) {
      if (output.length() > 0) {
         output.append('\n');
      }
      output.append("<?" + target + " " + (data != null ? data : "") + "?>");
   }

   private void closeStartTag() {
      if (tagPending) {
         output.append(">");
         tagPending = false;
      }
   }

   public final void characters(char[] carr, int start, int length) {
      String chunk = new String(carr, start, length);
      if (chunk.length() == 0) {
         return;
      }
      closeStartTag();
      
      // A leading blank in this chunk, or a trailing blank left by the previous chunk, becomes a
      // single space, because trim removes the original blanks.
      if (trailingSpace || chunk.charAt(0) <= ' ') {
         output.append(' ');
      }
      if (!inCdata) {
         String chunkTrimmed = chunk.trim();
         writeMultiline(chunkTrimmed);
         // This is checked on the untrimmed chunk so that a text run split across calls keeps one
         // separating space before the next chunk.
         trailingSpace = chunk.length() > 0 && chunk.charAt(chunk.length() - 1) <= ' ';
         hasText |= chunkTrimmed.length() > 0;
      }
      else {
         writeMultiline(chunk);
         trailingSpace = false;
      }
   }

   public final void ignorableWhitespace(char[] carr, int start, int length) {
      // ignorable whitespace is not printed
   }

   public final void comment(char[] carr, int start, int length) {
      // Comments reported between startDTD and endDTD are left out of the output.
      if (!inDoctype) {
         closeStartTag();
         if (output.length() > 0) {
            output.append('\n');
         }
         writeIndent();
         output.append("<!--");
         writeMultiline(new String(carr, start, length));
         output.append("-->");
      }
   }

   public final void endCDATA() {
      output.append("]]>");
      inCdata = false;
      hasText = false;
   }

   public final void endDTD() {
      inDoctype = false;
      hasText = false;
   }

   public final void endEntity(String arg0) {
   }

   public final void startCDATA() {
      closeStartTag();
      if (output.length() > 0) {
         output.append('\n');
      }
      writeIndent();
      output.append("<![CDATA[");
      inCdata = true;
   }

   public final void startDTD(String name, String publicId, String systemId) {
      output.append("<!DOCTYPE ");
      output.append(name);
      if (publicId != null) {
         output.append(" PUBLIC \"");
         output.append(publicId);
         output.append("\"");
      }
      else if (systemId != null) {
         output.append(" SYSTEM");
      }
      // A system id is printed after a public id as well, e.g. PUBLIC "p" "s"; the SYSTEM keyword
      // appears only when there is no public id.
      if (systemId != null) {
         output.append(" \"");
         output.append(systemId);
         output.append("\"");
      }
      output.append(">");
      
      inDoctype = true;
   }

   public final void startEntity(String arg0) {
   }
}
