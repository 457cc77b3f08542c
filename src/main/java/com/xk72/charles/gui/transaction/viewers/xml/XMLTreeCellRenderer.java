/*
 * Renders DOM nodes in an XML tree. After the base renderer has set itself up, the label and, for
 * leaves, the icon are replaced according to the node type. Elements are labelled by their node
 * name, or by their local name when the renderer was built with true. Attributes are labelled by
 * their name and doctype nodes by "DOCTYPE"; text, comments, processing instructions and style
 * sheets get an icon only. Any other value keeps what the base renderer set.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconCache;

import java.awt.Component;

import javax.swing.JTree;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public final class XMLTreeCellRenderer extends CharlesTreeCellRenderer {
    private boolean showLocalName;

    public XMLTreeCellRenderer() {
    }

    public XMLTreeCellRenderer(boolean localName) {
        showLocalName = localName;
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
        // The base call sets the text, icon and colours first; the branches below override only
        // some of them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
        if (value instanceof Attr) {
            setText(((Attr) value).getName());
            // Icons are replaced only for leaves, so an attribute row that can expand keeps the
            // base renderer's icon.
            if (leaf) {
                setIcon(IconCache.loadIcon("attribute", "tree"));
            }
        } else if (value instanceof Element) {
            if (showLocalName) {
                setText(((Element) value).getLocalName());
            } else {
                setText(((Element) value).getNodeName());
            }
        } else if (value instanceof Text) {
            // The label is cleared so that a leaf row shows only its icon.
            setText("");
            if (leaf) {
                setIcon(IconCache.loadIcon("text", "tree"));
            }
        } else if (value instanceof DocumentType) {
            setText("DOCTYPE");
        } else if (value instanceof Comment) {
            setText("");
            if (leaf) {
                setIcon(IconCache.loadIcon("comment", "tree"));
            }
        } else if (value instanceof ProcessingInstruction) {
            setText("");
            if (leaf) {
                setIcon(IconCache.loadIcon("info", "tree"));
            }
        } else if (value instanceof StyleSheet) {
            setText("");
            if (leaf) {
                setIcon(IconCache.loadIcon("css", "tree"));
            }
        }

        return this;
    }
}
