/*
 * Presents a list of RPC methods as a tree for the XML tree table, under a root node labelled
 * "Methods". Each method expands into a Parameters node plus Result and/or Fault nodes, and the
 * DOM nodes below them fall back to the inherited XML handling. Attributes named "type" or
 * "arrayType" are shown as the element's type name and are hidden from its attribute list.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class RpcMethodsTreeModel extends XmlTreeModel {
  public RpcMethodsTreeModel(RPCMethodList paramRPCMethodList) {
    super(new PropertyNode("Methods", paramRPCMethodList));
  }
  
  protected final String typeName(Object paramObject) {
    if (paramObject instanceof RPCMethod)
      return "Method"; 
    if (paramObject instanceof Element) {
      String str = findTypeAttr((Node)paramObject);
      if (str != null)
        return str; 
    } 
    return super.typeName(paramObject);
  }
  
  /**
   * Scans the attributes from last to first, so when both names occur the later one in the map
   * wins. It returns null for a node with no attributes or with no match.
   */
  private static String findTypeAttr(Node paramNode) {
    if (paramNode.getAttributes() != null) {
      NamedNodeMap namedNodeMap;
      for (int i = (namedNodeMap = paramNode.getAttributes()).getLength() - 1; i >= 0; i--) {
        Attr attr;
        String str = (attr = (Attr)namedNodeMap.item(i)).getLocalName();
        if (str.equals("type") || str.equals("arrayType"))
          return attr.getNodeValue(); 
      } 
    } 
    return null;
  }
  
  protected final NamedNodeMap filterAttributes(NamedNodeMap paramNamedNodeMap) {
    XmlAttributeList o1 = new XmlAttributeList(paramNamedNodeMap);
    for (int i = 0; i < o1.getLength(); i++) {
      Attr attr;
      String str;
      // The index is stepped back after each removal, so the item that shifts into slot i is still
      // checked.
      if ((str = (attr = (Attr)o1.item(i)).getLocalName()).equals("type") || str.equals("arrayType")) {
        o1.removeItem(i--);
      } 
    } 
    return o1;
  }
  
  protected final Object formatValue(Object paramObject) {
    if (paramObject instanceof RPCMethod)
      return ""; 
    return super.formatValue(paramObject);
  }
  
  /**
   * A method with both a result and a fault has three children. Every other method has two, so a
   * method with neither still shows an empty Result row.
   */
  protected final int countChildren(Object paramObject) {
    if (paramObject instanceof RPCMethodList)
      return ((RPCMethodList)paramObject).size(); 
    if (paramObject instanceof RPCMethod) {
      RPCMethod a1;
      if ((a1 = (RPCMethod)paramObject).getResult() != null && a1.getFault() != null)
        return 3; 
      if (a1.getResult() == null && a1.getFault() == null)
        return 2; 
      return 2;
    } 
    return super.countChildren(paramObject);
  }
  
  protected final Object childAt(Object paramObject, int paramInt) {
    if (paramObject instanceof RPCMethodList)
      return ((RPCMethodList)paramObject).get(paramInt); 
    if (paramObject instanceof RPCMethod) {
      RPCMethod a1 = (RPCMethod)paramObject;
      if (paramInt == 0)
        return new PropertyNode("Parameters", a1.getParameters()); 
      // When the result element wraps exactly one child named "Result", that child is shown
      // directly, which saves one tree level.
      if (paramInt == 1 && a1.getResult() != null) {
        Node node;
        if ((node = (Node)a1.getResult()).getChildNodes().getLength() == 1 && "Result".equals(node.getFirstChild().getLocalName()))
          return new PropertyNode("Result", node.getFirstChild()); 
        return new PropertyNode("Result", node);
      } 
      // Index 1 reaches this point when there is no result, and index 2 when both exist, so the
      // fault takes the last slot.
      if (paramInt > 0 && a1.getFault() != null)
        return new PropertyNode("Fault", a1.getFault()); 
      return new PropertyNode("Result", (Object)null);
    } 
    return super.childAt(paramObject, paramInt);
  }
}
