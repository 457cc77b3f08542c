package com.xk72.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads an XML document and hands each element, with its text, to an ElementHandler.
 */
public class ElementParser {
   public ElementHandler callback;
   private boolean validating;
   /**
    * Namespace-aware by default and not validating.
    */
   private boolean namespaceAware = true;

   public ElementParser(ElementHandler callback) {
      this.callback = callback;
   }

   public void setValidating(boolean validating) {
      this.validating = validating;
   }

   public void setNamespaceAware(boolean namespaceAware) {
      this.namespaceAware = namespaceAware;
   }

   public void parse(InputSource input) throws SAXException, IOException {
      // Each call makes a new factory and parser, so a setting changed between parses takes effect
      // and no parser is shared.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setValidating(validating);
      factory.setNamespaceAware(namespaceAware);
      SAXParser parser;
      try {
         parser = factory.newSAXParser();
      } catch (ParserConfigurationException e) {
         // Wrapped so callers handle only SAXException and IOException.
         throw new SAXException(e);
      }
      XmlTextHandler handler = new XmlTextHandler(this);
      XMLReader reader = parser.getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      reader.setEntityResolver(new LocalDtdResolver());
      // The lexical handler is how CDATA sections are seen. A parser without this property throws
      // SAXNotRecognizedException.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      reader.parse(input);
   }

   /**
    * DTDs are read from the class path by their file name; one not shipped there is taken as empty,
    * so a document never sends the parser to the network.
    */
   private static final class LocalDtdResolver implements EntityResolver {
      public InputSource resolveEntity(String publicId, String systemId) {
         // Any entity that is not a .dtd resolves to empty text.
         if (systemId == null || !systemId.endsWith(".dtd")) {
            return new InputSource(new StringReader(""));
         }
         // Only the file name is used: "a/b/foo.dtd" is looked up as "/foo.dtd" at the class path
         // root.
         URL url = ElementParser.class.getResource("/" + systemId.substring(systemId.lastIndexOf('/') + 1));
         if (url != null) {
            try {
               // The stream is left for the parser to read and close.
               InputStream in = url.openStream();
               InputSource source = new InputSource(in);
               // The resource URL becomes the system id, so relative references inside the DTD
               // resolve beside it.
               source.setSystemId(url.toString());
               return source;
            } catch (IOException e) {
               // fall through to an empty DTD
            }
         }
         return new InputSource(new StringReader(""));
      }
   }
}
