/*
 * Parses a transaction body into a DOM Document and restores the text that createInputSource
 * protected by escaping every ampersand. parseDocument builds a non-coalescing, non-validating
 * parser, parses the input source, and then calls unescapeDocument. unescapeDocument walks the
 * tree depth-first through elements and their attributes. Along the way it removes whitespace-only
 * text nodes outside attributes and turns the entity text that the escaping left literal back into
 * characters; a final normalize joins text nodes that the removals left next to each other.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.model.Transaction;
import com.xk72.util.StringUtils;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class XMLDocumentViewer
        extends XMLViewerBase {
    protected void unescapeDocument(Document document) {
        unescapeChildren(document);
        document.normalize();
    }

    protected void unescapeChildren(Node parent) {

        NodeList childList = parent.getChildNodes();
        // Walking from the last child down keeps indexes valid, because unescapeNode may remove
        // the current child from the live NodeList; a forward loop would skip the node after each
        // removal.
        for (int c = childList.getLength() - 1; c >= 0; c--) {
            Node child = childList.item(c);
            unescapeNode(parent, child);
        }
    }

    private void unescapeNode(Node parent, Node child) {
        // CDATASection extends Text, so CDATA also enters this branch, and a whitespace-only CDATA
        // section is removed like plain text.
        if (child instanceof Text) {
            Text textNode = (Text) child;
            String text = textNode.getData();

            boolean textNodeRemoved = false;
            // Text nodes holding only whitespace are dropped so that formatting does not show up
            // as tree rows; an attribute keeps its value.
            if (text.trim().length() == 0 && !(parent instanceof Attr)) {
                parent.removeChild(child);
                textNodeRemoved = true;
            }

            if (!textNodeRemoved) {
                // The ampersand is undone last. Doing it first would turn an original "&amp;lt;"
                // into "<".
                if (!(child instanceof CDATASection)) {
                    // Example: source "a &lt; b" is escaped to "a &amp;lt; b", the parser yields
                    // "a &lt; b", and these replacements give "a < b".
                    text = StringUtils.replaceAll(text, "&lt;", "<");
                    text = StringUtils.replaceAll(text, "&gt;", ">");
                    text = StringUtils.replaceAll(text, "&quot;", "\"");
                    text = StringUtils.replaceAll(text, "&apos;", "'");
                    text = StringUtils.replaceAll(text, "&amp;", "&");
                    ((Text) child).setData(text);
                } else {
                    // The parser decodes no entities inside CDATA, so only the ampersands added by
                    // the escaping are undone; source CDATA "x &lt; y" arrives as "x &amp;lt; y"
                    // and returns to "x &lt; y".
                    text = StringUtils.replaceAll(text, "&amp;", "&");
                    ((CDATASection) child).setData(text);
                }
            }
        } else if (child instanceof Element) {
            NamedNodeMap attributes = child.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                // Attribute values sit in the text children of each Attr, so they go through the
                // same walk with the Attr as parent, which keeps whitespace-only values.
                unescapeChildren(attributes.item(a));
            }
            unescapeChildren(child);
        }
    }

    protected final Document parseDocument(Transaction transaction, int target) throws IOException, ParserConfigurationException, SAXException {
        if (hasBody(transaction, target)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Coalescing stays off so that CDATA sections remain CDATASection nodes and get the
            // narrower unescaping above.
            factory.setCoalescing(false);
            factory.setValidating(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            // The entity resolver receives external entity lookups, such as a DTD, in place of the
            // parser's default resolution.
            docBuilder.setEntityResolver(new EmptyEntityResolver());
            Document document = docBuilder.parse(createInputSource(transaction, target));
            unescapeDocument(document);
            return document;
        }
        // A missing body gives a null document rather than an exception.
        return null;
    }
}
