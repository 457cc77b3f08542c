/*
 * Shows a SOAP request and its response as one tree table of calls. Each body is parsed by a
 * namespace-aware, non-validating parser whose external entities resolve to empty content. The
 * document is then unescaped, and its href references are inlined. Each child of the request Body
 * becomes an RPC method, paired by position with the matching child of the response Body as its
 * result or fault. The idMap and hrefNodes fields carry state from the unescape walk to the
 * inlining step and are rebuilt on each unescapeDocument call. Parse failures and a missing
 * Envelope or Body are shown as an error result.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SoapViewer extends XMLDocumentViewer {
  /**
   * Maps id attribute values to the element that carries them, for the document being unescaped
   * only.
   */
  private Map idMap;
  
  /**
   * Elements that carry an href attribute, collected in walk order so they can be inlined once all
   * ids are known.
   */
  private List hrefNodes;
  
  public final String getTitle() {
    return "SOAP";
  }
  
  public final int getPriority() {
    return 110;
  }
  
  /**
   * The request qualifies when its header has a SOAPAction field, or when the base XML viewer
   * accepts it and its decoded text contains the SOAP envelope namespace URI. A body that fails to
   * decode rejects the transaction even when SOAPAction is set.
   */
  public final boolean canView(Transaction paramTransaction, int paramInt) {
    byte[] arrayOfByte;
    try {
      arrayOfByte = paramTransaction.getDecodedRequestBody();
    } catch (IOException iOException) {
      return false;
    } 
    Fields fields;
    if ((fields = paramTransaction.getRequestHeader()) != null && fields.get("SOAPAction") != null)
      return true; 
    if (super.canView(paramTransaction, 1)) {
      String str = ContentTypes.decodeText(paramTransaction.getRequestHeader(), arrayOfByte);
      if (str.indexOf("http://schemas.xmlsoap.org/soap/envelope/") != -1)
        return true; 
      return false;
    } 
    return false;
  }
  
  public final ViewerResult computeResult(Transaction paramTransaction, int paramInt) {
    try {
      // There is nothing to show without a request body or a request header.
      if (!hasBody(paramTransaction, 1))
        return null; 
      Fields fields;
      if ((fields = paramTransaction.getRequestHeader()) == null)
        return null; 
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      try {
        documentBuilderFactory.setCoalescing(true);
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder documentBuilder;
        (documentBuilder = documentBuilderFactory.newDocumentBuilder()).setEntityResolver(new EmptyEntityResolver());
        try {
          Document document2;
          Document document1 = documentBuilder.parse(createInputSource(paramTransaction, 1));
          Document document3 = null;
          // The response is optional: if it is missing or fails to parse, the error is swallowed
          // and the calls are shown without results.
          if (hasBody(paramTransaction, 2) && paramTransaction.getResponseHeader() != null)
            try {
              document3 = documentBuilder.parse(createInputSource(paramTransaction, 2));
            } catch (SAXException sAXException) {
            
            } catch (IOException iOException) {
              
            }  
          // The request is unescaped before the response, and unescaping the response rebuilds the
          // id and href state, so each document's references resolve only within that document.
          unescapeDocument(document2 = document1);
          // Local names depend on the namespace-aware parser, so a root named Envelope is accepted
          // whatever its namespace.
          if (document2.getDocumentElement().getLocalName().equals("Envelope")) {
            Node node1 = findSoapBody(document2.getDocumentElement());
            Node node2 = null;
            if (document3 != null) {
              unescapeDocument(document3);
              if (!document3.getDocumentElement().getLocalName().equals("Envelope"))
                throw new SAXException("Response is not a SOAP Envelope"); 
              node2 = findSoapBody(document3.getDocumentElement());
            } 
            RPCMethodList rPCMethodList = new RPCMethodList();
            Node node = node1.getFirstChild();
            // Pairing is by position: the first request call gets the first response child, the
            // second gets the second, and so on. For example, two calls against a single Fault
            // give the first call the fault and leave the second with nothing.
            Node node4 = (node2 != null) ? node2.getFirstChild() : null;
            for (; node != null; node = node.getNextSibling()) {
              RPCMethod method;
              (method = new RPCMethod()).setName(node.getLocalName());
              method.setParameters(node.getChildNodes());
              if (node4 != null) {
                // A response child whose local name is Fault is stored as the fault, and any other
                // child as the result.
                if ("Fault".equals(node4.getLocalName())) {
                  method.setFault(node4);
                } else {
                  method.setResult(node4);
                } 
                node4 = node4.getNextSibling();
              } 
              rPCMethodList.add(method);
            } 
            RpcMethodsTreeModel rpcMethodsTreeModel = new RpcMethodsTreeModel(rPCMethodList);
            JTreeTable jTreeTable;
            (jTreeTable = new SOAPBodyViewerClosure(this, rpcMethodsTreeModel)).getTree().setRootVisible(false);
            jTreeTable.getTree().setShowsRootHandles(true);
            jTreeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
            jTreeTable.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
            TableLayoutUtils.styleTable(jTreeTable);
            // Rows are walked from the bottom up, so expanding a row, which inserts rows below it,
            // does not shift rows still to be visited. Each pass also expands up to three rows
            // just below row i, which after expanding i are its first children.
            for (int i = jTreeTable.getTree().getRowCount() - 1; i >= 0; i--) {
              jTreeTable.getTree().expandRow(i);
              jTreeTable.getTree().expandRow(i + 3);
              jTreeTable.getTree().expandRow(i + 2);
              jTreeTable.getTree().expandRow(i + 1);
            } 
            jTreeTable.addMouseListener(new CellValuePopupListener(2));
            return new ViewerResult(jTreeTable);
          } 
          throw new SAXException("Request is not a SOAP Envelope");
        } catch (SAXException sAXException) {
          return errorResult(paramTransaction, sAXException);
        } 
      } catch (ParserConfigurationException parserConfigurationException) {
        return errorResult(paramTransaction, parserConfigurationException);
      } 
    } catch (IOException iOException) {
      return errorResult(paramTransaction, iOException);
    } 
  }
  
  /**
   * Returns the first direct child whose local name is Body; deeper descendants are not searched.
   */
  private static Node findSoapBody(Node paramNode) throws SAXException {
    Node node;
    for (node = paramNode.getFirstChild(); node != null && !"Body".equals(node.getLocalName()); node = node.getNextSibling());
    if (node != null)
      return node; 
    throw new SAXException("Could not find SOAP Body element");
  }
  
  /**
   * Builds the same tree table as computeResult from an already parsed request and an optional
   * response, and a null response leaves every call without a result or fault.
   */
  private ViewerResult buildSoapView(Document paramDocument1, Document paramDocument2) throws SAXException {
    unescapeDocument(paramDocument1);
    if (paramDocument1.getDocumentElement().getLocalName().equals("Envelope")) {
      Node node1 = findSoapBody(paramDocument1.getDocumentElement());
      Node node2 = null;
      if (paramDocument2 != null) {
        unescapeDocument(paramDocument2);
        if (!paramDocument2.getDocumentElement().getLocalName().equals("Envelope"))
          throw new SAXException("Response is not a SOAP Envelope"); 
        node2 = findSoapBody(paramDocument2.getDocumentElement());
      } 
      RPCMethodList rPCMethodList = new RPCMethodList();
      Node node = node1.getFirstChild();
      Node node4 = (node2 != null) ? node2.getFirstChild() : null;
      for (; node != null; node = node.getNextSibling()) {
        RPCMethod method;
        (method = new RPCMethod()).setName(node.getLocalName());
        method.setParameters(node.getChildNodes());
        if (node4 != null) {
          if ("Fault".equals(node4.getLocalName())) {
            method.setFault(node4);
          } else {
            method.setResult(node4);
          } 
          node4 = node4.getNextSibling();
        } 
        rPCMethodList.add(method);
      } 
      RpcMethodsTreeModel rpcMethodsTreeModel = new RpcMethodsTreeModel(rPCMethodList);
      JTreeTable jTreeTable;
      (jTreeTable = new SOAPBodyViewerClosure(this, rpcMethodsTreeModel)).getTree().setRootVisible(false);
      jTreeTable.getTree().setShowsRootHandles(true);
      jTreeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
      jTreeTable.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
      TableLayoutUtils.styleTable(jTreeTable);
      for (int i = jTreeTable.getTree().getRowCount() - 1; i >= 0; i--) {
        jTreeTable.getTree().expandRow(i);
        jTreeTable.getTree().expandRow(i + 3);
        jTreeTable.getTree().expandRow(i + 2);
        jTreeTable.getTree().expandRow(i + 1);
      } 
      jTreeTable.addMouseListener(new CellValuePopupListener(2));
      return new ViewerResult(jTreeTable);
    } 
    throw new SAXException("Request is not a SOAP Envelope");
  }
  
  protected final void unescapeDocument(Document paramDocument) {
    // Fresh collections for each document mean ids from an earlier document never satisfy this
    // document's hrefs.
    this.idMap = new HashMap();
    this.hrefNodes = new ArrayList();
    // The loop below relies on idMap and hrefNodes having been filled by unescapeChildren during
    // this pass.
    super.unescapeDocument(paramDocument);
    // Replace href="#id" references with the attributes and children of the referenced node.
    for (Node node : (List<Node>) this.hrefNodes) {
      Node node2;
      String str2;
      // Only local references of the form "#id" are inlined, and an id with no matching element
      // leaves the href in place.
      if ((str2 = (node2 = node).getAttributes().getNamedItem("href").getNodeValue()).startsWith("#")) {
        Node node3;
        if ((node3 = (Node)this.idMap.get(str2.substring(1))) != null) {
          node2.getAttributes().removeNamedItem("href");
          NamedNodeMap namedNodeMap;
          int i;
          // Copies every attribute of the target except id and root, replacing same-named
          // attributes on the referring node, then appends deep copies of the target's children.
          // The target itself stays in the tree.
          for (i = (namedNodeMap = node3.getAttributes()).getLength() - 1; i >= 0; i--) {
            Attr attr;
            if (!(attr = (Attr)namedNodeMap.item(i)).getLocalName().equals("id") && !attr.getLocalName().equals("root"))
              node2.getAttributes().setNamedItem(attr.cloneNode(true)); 
          } 
          NodeList nodeList = node3.getChildNodes();
          for (i = 0; i < nodeList.getLength(); i++)
            node2.appendChild(nodeList.item(i).cloneNode(true)); 
        } 
      } 
    } 
  }
  
  /**
   * Drops namespace declarations and encodingStyle attributes from the view, then records href
   * holders and id owners for later inlining. Attributes are read from last to first, so removing
   * one does not shift those not yet visited.
   */
  protected final void unescapeChildren(Node paramNode) {
    super.unescapeChildren(paramNode);
    NamedNodeMap namedNodeMap;
    if ((namedNodeMap = paramNode.getAttributes()) != null) {
      for (int i = namedNodeMap.getLength() - 1; i >= 0; i--) {
        Attr attr;
        if ((attr = (Attr)namedNodeMap.item(i)).getPrefix() != null && attr.getPrefix().equals("xmlns") || attr.getLocalName().equals("xmlns") || attr.getLocalName().equals("encodingStyle"))
          namedNodeMap.removeNamedItem(attr.getName()); 
        if (attr.getLocalName().equals("href")) {
          this.hrefNodes.add(paramNode);
          continue;
        } 
        // A later element with the same id replaces the earlier one in the map.
        if (attr.getLocalName().equals("id"))
          this.idMap.put(attr.getValue(), paramNode); 
      } 
    } 
  }
}
