/*
 * Adapts a DOM tree to the property tree table. typeName and formatValue give each node kind a
 * label and a value column. childAt and countChildren list a node's attributes first and then its
 * child nodes. An element whose only child is a text node with no attributes shows no children,
 * and attributes never have children. Both child methods pass attributes through filterAttributes,
 * so an override changes indexing and counts together.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public class XmlTreeModel extends PropertyTreeTableModel {
   
   public XmlTreeModel(Object root) {
      super(root);
   }

   protected String typeName(Object value) {
      if (value instanceof Document) {
         return "Document";
      }
      else if (value instanceof Element) {
         return "Element";
      }
      else if (value instanceof Attr) {
         return "Attribute";
      }
      else if (value instanceof CDATASection) {
         return "CDATA";
      }
      else if (value instanceof Text) {
         return "Text";
      }
      else if (value instanceof DocumentType) {
         return "Document Type";
      }
      else if (value instanceof Comment) {
         return "Comment";
      }
      else if (value instanceof StyleSheet) {
         return "Stylesheet";
      }
      else if (value instanceof ProcessingInstruction) {
         return "Processing Instruction";
      }
      
      return super.typeName(value);
   }
   
   protected Object formatValue(Object value) {
      if (value instanceof Document) {
         return null;
      }
      else if (value instanceof Element) {
         Element e = (Element) value;
         // Only a single Text child, e.g. <a>hi</a>, is lifted into the value column; any other
         // content shows an empty string.
         if (e.getChildNodes().getLength() == 1 && e.getFirstChild() instanceof Text) {
            return ((Text) e.getFirstChild()).getData();
         }
         else {
            return "";
         }
      }
      else if (value instanceof Attr) {
         return ((Attr) value).getValue();
      }
      else if (value instanceof Text) {
         return ((Text) value).getData();
      }
      else if (value instanceof DocumentType) {
         String publicId = ((DocumentType) value).getPublicId();
         String systemId = ((DocumentType) value).getSystemId();
         // Whichever ids exist are joined by a space and then trimmed; e.g. a system id s alone
         // gives SYSTEM "s", and no ids give an empty string.
         return ((publicId != null ? "PUBLIC \"" + publicId + "\"" : "") + " " + 
                (systemId != null ? "SYSTEM \"" + systemId + "\"" : "")).trim();
      }
      else if (value instanceof Comment) {
         return ((Comment) value).getData();
      }
      else if (value instanceof StyleSheet) {
         return "href=\"" + ((StyleSheet) value).getHref() + "\" type=\"" + ((StyleSheet) value).getType() + "\"";
      }
      else if (value instanceof ProcessingInstruction) {
         return ((ProcessingInstruction) value).getData();
      }
      
      return super.formatValue(value);
   }
   
   protected NamedNodeMap filterAttributes(NamedNodeMap map) {
      return map;
   }
   
   protected Object childAt(Object parent, int index) {
      if (parent instanceof Node) {
         Node n = (Node) parent;
         if (n.hasAttributes()) {
            NamedNodeMap map = filterAttributes(n.getAttributes());
            int attrCount = map.getLength();
            // Child indexes run over attributes first and then child nodes; with two attributes,
            // index 3 maps to child node 1.
            if (index < attrCount) {
               return map.item(index);
            }
            index -= attrCount;
         }
         
         return n.getChildNodes().item(index);
      }
      
      return null;
   }
   
   protected int countChildren(Object parent) {
      if (parent instanceof Attr) {
         // an attribute's text is shown as its value, not as a child node
         return 0;
      }
      else if (parent instanceof Node) {
         Node n = (Node) parent;
         int attrCount = n.hasAttributes() ? filterAttributes(n.getAttributes()).getLength(): 0;
         int childCount = n.getChildNodes().getLength(); 
         
         // The lone-text rule needs zero attributes, so an element with attributes still lists its
         // single text node as a visible child after them.
         if (attrCount == 0 && childCount == 1) {
            Node onlyChild = n.getFirstChild();
            if (onlyChild instanceof Text) {
               // a lone text child is shown as the value of its parent instead
               childCount = 0;
            }
         }
         
         return attrCount + childCount;
      }
      else if (parent instanceof NamedNodeMap) {
         NamedNodeMap map = (NamedNodeMap) parent;
         return map.getLength();
      }
            
      return 0;
   }

}
