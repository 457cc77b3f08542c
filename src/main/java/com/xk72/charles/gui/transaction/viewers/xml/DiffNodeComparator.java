/*
 * Orders two diff tree rows so a diff can tell whether they match, and 0 means the rows count as
 * the same. Rows are ranked by depth, then by their values, then by their remaining columns. DOM
 * node values are ranked by node type, then node name, then node value, and other values only by
 * equality.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.Comparator;

import org.w3c.dom.Node;

import com.xk72.charles.gui.transaction.diff.TreeRow;

final class DiffNodeComparator implements Comparator {
  public final int compare(Object paramObject1, Object paramObject2) {
    TreeRow treeRow1 = (TreeRow)paramObject1;
    TreeRow treeRow2 = (TreeRow)paramObject2;
    // The same reference, including two nulls, is equal, and a null row sorts before any other
    // row.
    if (treeRow1 == treeRow2)
      return 0; 
    if (treeRow1 == null)
      return -1; 
    if (treeRow2 == null)
      return 1; 
    // Shallower rows sort first, so depth 1 comes before depth 2 before any value is looked at.
    if (treeRow1.getDepth() < treeRow2.getDepth())
      return -1; 
    if (treeRow1.getDepth() > treeRow2.getDepth())
      return 1; 
    Object object1 = treeRow1.getValue();
    Object object2 = treeRow2.getValue();
    if (object1 != object2)
      if (object1 instanceof Node && object2 instanceof Node) {
        Node node1 = (Node)object1;
        Node node2 = (Node)object2;
        short s1 = node1.getNodeType();
        short s2 = node2.getNodeType();
        if (s1 < s2)
          return -1; 
        if (s1 > s2)
          return 1; 
        String str1 = node1.getNodeName();
        String str2 = node2.getNodeName();
        // Null-safe string ordering: a null name sorts first, and otherwise String.compareTo
        // decides, so "a" ranks before "b".
        if (str1 != str2) {
          if (str1 == null)
            return -1; 
          if (str2 == null)
            return 1; 
          int j = str1.compareTo(str2);
          if (j != 0)
            return j; 
        } 
        String str3 = node1.getNodeValue();
        String str4 = node2.getNodeValue();
        if (str3 != str4) {
          if (str3 == null)
            return -1; 
          if (str4 == null)
            return 1; 
          int j = str3.compareTo(str4);
          if (j != 0)
            return j; 
        } 
      } else if (!object1.equals(object2)) {
        return -1;
      }  
    Object[] arrayOfObject1 = treeRow1.getColumns();
    Object[] arrayOfObject2 = treeRow2.getColumns();
    if (arrayOfObject1 != arrayOfObject2)
      for (int b = 1; b < arrayOfObject1.length; b++) {
        if (arrayOfObject1[b] != arrayOfObject2[b]) {
          if (arrayOfObject1[b] == null)
            return -1; 
          if (arrayOfObject2[b] == null)
            return 1; 
          if (!arrayOfObject1[b].equals(arrayOfObject2[b]))
            return -1; 
        } 
      }  
    return 0;
  }
}
