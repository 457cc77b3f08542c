/*
 * Streams XML tags to the underlying writer and tracks nesting in two parallel lists: the names
 * still open, and whether each has a child element. startElement leaves its start tag open so
 * writeAttribute can append to it. The next element, text or CDATA closes the tag with ">", while
 * endElement closes it as "/>" if nothing came in between. Two-space indentation per open level
 * and line breaks are optional and should be set before writing. close adds a final newline when
 * line breaks are on.
 */
package com.xk72.lib;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML one element at a time. Attributes are written after startElement and before any
 * content; an element with no content is closed as an empty tag.
 */
public class XMLPrintWriter extends PrintWriter {
   /**
    * Both indent and lineBreaks default to false, which writes the whole document on one line.
    */
   private boolean indent;
   private boolean lineBreaks;
   /** names of the open elements, innermost last */
   private List openElements = new ArrayList();
   /** for each open element, whether it has child elements */
   private List hasChildren = new ArrayList();
   /**
    * True from startElement until the first content or endElement. writeAttribute does not check
    * this flag, so attributes belong only while it is true.
    */
   private boolean startTagOpen;
   /**
    * Stays false until something is written, so the first output gets no leading line break.
    */
   private boolean started;

   public XMLPrintWriter(Writer out) {
      super(out);
   }

   public void setIndent(boolean indent) {
      this.indent = indent;
   }

   public void setLineBreaks(boolean lineBreaks) {
      this.lineBreaks = lineBreaks;
   }

   public void writeDeclaration() {
      write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      started = true;
   }

   public void writeDocType(String rootElement, String systemId) {
      // With line breaks on, this puts the DOCTYPE on its own line after the declaration.
      newLine();
      write("<!DOCTYPE " + rootElement + " SYSTEM \"" + escape(systemId) + "\">");
      started = true;
   }

   public void startElement(String name) {
      closeStartTag();
      // Marks the parent as having a child element, so the parent's end tag goes on a new line.
      // The root has no parent, hence the empty check.
      if (!hasChildren.isEmpty()) {
         hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
      }
      // The indent is taken before the name is pushed. The root gets none, and a child of the root
      // gets one level, two spaces.
      newLine();
      write("<" + name);
      openElements.add(name);
      hasChildren.add(Boolean.FALSE);
      startTagOpen = true;
      started = true;
   }

   /**
    * A null value writes nothing.
    */
   public void writeAttribute(String name, String value) {
      if (value == null) {
         return;
      }
      // The value is escaped, including double quotes, so it cannot end the attribute early.
      write(" " + name + "=\"" + escape(value) + "\"");
   }

   public void writeText(String text) {
      closeStartTag();
      if (text != null) {
         write(escape(text));
      }
   }

   public void writeCData(String text) {
      closeStartTag();
      if (text != null) {
         // Example: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which splits the terminator
         // across two sections.
         write("<![CDATA[" + replace(text, "]]>", "]]]]><![CDATA[>") + "]]>");
      }
   }

   public void endElement() {
      int last = openElements.size() - 1;
      // With no element open, last is -1 and ArrayList.remove throws IndexOutOfBoundsException.
      String name = (String) openElements.remove(last);
      boolean children = ((Boolean) hasChildren.remove(last)).booleanValue();
      // Nothing was written since the start tag, so "<a" becomes "<a/>".
      if (startTagOpen) {
         write("/>");
         startTagOpen = false;
      } else {
         // Only an element with child elements puts its end tag on a new line. The name is already
         // popped, so the indent matches its start tag. A text-only element closes inline, as in
         // <a>x</a>.
         if (children) {
            newLine();
         }
         write("</" + name + ">");
      }
   }

   public void close() {
      if (lineBreaks) {
         println();
      }
      super.close();
   }

   private void closeStartTag() {
      if (startTagOpen) {
         write(">");
         startTagOpen = false;
      }
   }

   private void newLine() {
      // The started check keeps a line break from coming before the first output.
      if (lineBreaks && started) {
         println();
      }
      if (indent) {
         for (int i = 0; i < openElements.size(); i++) {
            write("  ");
         }
      }
   }

   /**
    * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes pass through unchanged.
    */
   private static String escape(String str) {
      StringBuffer buf = new StringBuffer(str.length());
      for (int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);
         switch (c) {
         case '<':
            buf.append("&lt;");
            break;
         case '>':
            buf.append("&gt;");
            break;
         case '&':
            buf.append("&amp;");
            break;
         case '"':
            buf.append("&quot;");
            break;
         default:
            buf.append(c);
         }
      }
      return buf.toString();
   }

   private static String replace(String str, String from, String to) {
      StringBuffer buf = new StringBuffer();
      int start = 0;
      int i;
      // start moves past each match, so matches never overlap. Example: replacing "]]>" with "Z"
      // in "x]]>y]]>" gives "xZyZ".
      while ((i = str.indexOf(from, start)) != -1) {
         buf.append(str, start, i).append(to);
         start = i + from.length();
      }
      return buf.append(str.substring(start)).toString();
   }
}
