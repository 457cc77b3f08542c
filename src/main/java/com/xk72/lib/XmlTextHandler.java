/*
 * SAX handler that gathers each element's text with whitespace collapsed and passes it to the
 * handler's callback when the element ends. Each start tag pushes the enclosing element's buffer
 * and pending-space flag onto a stack and starts a fresh buffer. The matching end tag pops them
 * back, so text inside nested elements never mixes with its parent's text. Inside CDATA sections,
 * trailing whitespace is kept as written.
 */
package com.xk72.lib;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlTextHandler extends DefaultHandler implements LexicalHandler {
   private Stack elementStack = new Stack();
   private StringBuffer text;
   private boolean inCdata;
   private boolean pendingSpace;
   private ElementParser handler;

   XmlTextHandler(ElementParser handler) {
      super();
      this.handler = handler;
   }

   public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
      // For the outermost element, text is still null, so null is what gets saved.
      elementStack.push(new TextState(text, pendingSpace));
      text = new StringBuffer();
      handler.callback.startElement(localName, attrs);
      pendingSpace = false;
   }

   public final void endElement(String uri, String localName, String qName) throws SAXException {
      // The callback receives only text gathered directly in this element, not the text of its
      // child elements.
      handler.callback.endElement(localName, text.toString());
      TextState state = (TextState) elementStack.pop();
      text = state.text;
      pendingSpace = state.pendingSpace;
   }

   public final void characters(char[] buf, int start, int length) {
      String str = new String(buf, start, length);
      if (str.length() == 0) {
         return;
      }
      // Example: the chunks "  a b  " then "c" outside CDATA give " a b" with pendingSpace true,
      // and then " a b c".
      if (pendingSpace || str.charAt(0) <= ' ') {
         // collapse leading whitespace or a pending trailing space into one space
         text.append(' ');
      }
      if (inCdata) {
         // don't trim trailing WS in CDATA
         text.append(str);
         // CDATA text is appended verbatim, trailing whitespace included, so no space is carried
         // forward.
         pendingSpace = false;
      } else {
         text.append(str.trim());
         // str is non-empty here, so this only tests whether the chunk ended in whitespace (any
         // char up to a space) that trim removed.
         pendingSpace = (str.length() > 0 && str.charAt(str.length() - 1) <= ' ');
      }
   }

   /** ignored */
   public final void comment(char[] ch, int start, int length) {
   }

   /** when we see CDATA, turn off trimming */
   public final void startCDATA() {
      inCdata = true;
   }

   /** turn trimming back on */
   public final void endCDATA() {
      inCdata = false;
   }

   /** ignored */
   public final void startEntity(String name) {
   }

   /** ignored */
   public final void endEntity(String name) {
   }

   /** ignored */
   public final void startDTD(String name, String publicId, String systemId) {
   }

   /** ignored */
   public final void endDTD() {
   }
}
