package com.xk72.lib;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the elements of a document read by ElementParser.
 */
public interface ElementHandler {
   /**
    * Children follow; this element's text arrives only at endElement, after them.
    */
   public void startElement(String name, Attributes attributes) throws SAXException;

   /**
    * @param text the element's own text, whitespace collapsed (CDATA kept as it is)
    */
   public void endElement(String name, String text) throws SAXException;
}
