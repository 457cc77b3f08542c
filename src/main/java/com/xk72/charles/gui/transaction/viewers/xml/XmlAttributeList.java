/*
 * An ordered, position-only NamedNodeMap: the copy constructor takes the nodes of another map in
 * item order, and item, getLength and removeItem work on that list. Every lookup or change by name
 * throws UnsupportedOperationException, so callers can reach entries only by index.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class XmlAttributeList implements NamedNodeMap {
   
   private List nodes = new ArrayList();
   
   
   public XmlAttributeList() {
   }
   
   public XmlAttributeList(NamedNodeMap other) {
      int n = other.getLength();
      for (int i = 0; i < n; i++) {
         Node node = other.item(i);
         addNode(node);
      }
   }
   
   public final int getLength() {
      return nodes.size();
   }

   public final Node getNamedItem(String arg0) {
      throw new UnsupportedOperationException();
   }

   public final Node getNamedItemNS(String arg0, String arg1) {
      throw new UnsupportedOperationException();
   }
   
   private void addNode(Node node) {
      nodes.add(node);
   }

   public final Node item(int index) {
      Node node = (Node) nodes.get(index);
      return node; 
   }

   /**
    * removeItem is not part of NamedNodeMap; removing shifts later items down by one, so removing
    * index 0 from three items leaves the old index 1 at index 0.
    */
   public final Node removeItem(int index) {
      Node removed = (Node) nodes.remove(index);
      return removed;
   }

   public final Node removeNamedItem(String arg0) {
      throw new UnsupportedOperationException();
   }

   public final Node removeNamedItemNS(String arg0, String arg1) {
      throw new UnsupportedOperationException();
   }

   public final Node setNamedItem(Node arg0) {
      throw new UnsupportedOperationException();
   }

   public final Node setNamedItemNS(Node arg0) {
      throw new UnsupportedOperationException();
   }

}
