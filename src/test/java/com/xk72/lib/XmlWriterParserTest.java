/*
 * Round-trips XML through XMLPrintWriter and ElementParser. The parse helper records each start
 * element as "<name", plus the value of attribute a when present, and each end element as "name>"
 * followed by its text. The first test writes a document with escaping, CDATA and an empty
 * element, then parses it with validation on. The second expects a SAXException for mismatched
 * tags.
 */
package com.xk72.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlWriterParserTest {
   private static List parse(String xml, boolean validating) throws Exception {
      final List events = new ArrayList();
      ElementParser parser = new ElementParser(new ElementHandler() {
         public void startElement(String name, Attributes attributes) {
            // Only attribute a is recorded, so no other attribute shows up in the events.
            events.add("<" + name + (attributes.getValue("a") != null ? " a=" + attributes.getValue("a") : ""));
         }

         public void endElement(String name, String text) {
            events.add(name + ">" + text);
         }
      });
      parser.setValidating(validating);
      parser.parse(new InputSource(new StringReader(xml)));
      return events;
   }

   @Test
   public void writtenDocumentReadsBack() throws Exception {
      StringWriter out = new StringWriter();
      XMLPrintWriter writer = new XMLPrintWriter(out);
      writer.setIndent(true);
      writer.setLineBreaks(true);
      writer.writeDeclaration();
      writer.writeDocType("root", "http://dtd.invalid/root.dtd");
      writer.startElement("root");
      writer.startElement("item");
      writer.writeAttribute("a", "x\"<&>");
      writer.writeAttribute("skipped", null);
      writer.writeText("  one   two <&> ");
      writer.endElement();
      writer.startElement("data");
      writer.writeCData("keep ]]> this ");
      writer.endElement();
      writer.startElement("empty");
      writer.endElement();
      writer.endElement();
      writer.close();

      // With indenting on, the empty element sits on the sixth line, two spaces in at depth one,
      // in self-closing form.
      assertEquals("  <empty/>", out.toString().split("\n")[5]);
      // the DTD is never fetched: a validating parse works offline
      List events = parse(out.toString(), true);
      // The events open with <root, <item, item>, <data and data>, so index 1 is the item's start;
      // the quote, <, & and > come back unescaped.
      assertEquals("<item a=x\"<&>", events.get(1));
      // The expected text has one leading space where two were written, while the inner runs of
      // three spaces and the trailing space are kept.
      assertEquals("item> one   two <&> ", events.get(2));
      // CDATA text that contains ]]> still comes back whole.
      assertEquals("data>keep ]]> this ", events.get(4));
      // The root's own text is only the indentation between its children, so it is trimmed before
      // comparing.
      assertEquals("root>", ((String) events.get(events.size() - 1)).trim());
   }

   @Test
   public void malformedDocumentFails() throws Exception {
      try {
         // Validation is off here, so the failure comes from the open element being closed by the
         // wrong tag.
         parse("<root><open></root>", false);
         fail();
      } catch (SAXException expected) {
      }
   }
}
