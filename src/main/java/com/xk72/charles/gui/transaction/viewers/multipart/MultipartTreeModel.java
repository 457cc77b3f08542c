/*
 * Adapts a parsed MultipartBody to a two-column tree table, where Name shows the node itself and
 * Value shows its content. The body is the root and its parts are the top-level children. Each
 * attachment part that carries a client file name or a nonzero length gets two detail rows: size
 * and content type. getChild and getChildCount test node types in the same order, so they agree on
 * which nodes have children; every other node, including the detail rows, is a leaf.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.treetable.AbstractTreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.viewers.lib.BeanProperty;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;

public class MultipartTreeModel extends AbstractTreeTableModel {
    /**
     * Lazily filled caches for the two column classes, shared by all instances.
     */
    private static Class stringClass;
    private static Class nodeClass;

    public MultipartTreeModel(MultipartBody multipartBody) {
        super(multipartBody);
    }

    public final int getColumnCount() {
        return 2;
    }

    public final Class getColumnClass(int column) {
        Class cls;
        switch (column) {
            case 0:
                cls = nodeClass;
                if (cls == null) {
                    // The component type of an empty array is TreeTableModel2.class; column 0
                    // reports this type, and every other column index falls through to String.
                    cls = new TreeTableModel2[0].getClass().getComponentType();
                    nodeClass = cls;
                }
                return cls;
        }
        cls = stringClass;
        if (cls == null) {
            cls = new String[0].getClass().getComponentType();
            stringClass = cls;
        }
        return cls;
    }

    public final String getColumnName(int column) {
        if (column == 0) {
            return "Name";
        }
        return "Value";
    }

    public final Object getValueAt(Object node, int col) {
        if (col == 0) {
            // The Name column gets the node object itself and leaves its display to the tree
            // renderer.
            return node;
        }

        if (node instanceof MultipartNameValue) {
            MultipartNameValue nv;

            nv = (MultipartNameValue)node;
            if (nv.isAttachment()) {
                // For an attachment, the Value column shows the client file name rather than the
                // attachment object.
                return ((MultipartAttachment)nv.getValue()).getClientFileName();
            } else {
                return nv.getValue();
            }
        } else if (node instanceof PropertyNode) {
            return ((PropertyNode)node).getValue();
        } else {
            return null;
        }
    }

    public Object getChild(Object o, int i) {
        Object r = null;

        // For the root, children come straight from the part list; for an attachment, fresh detail
        // nodes are created on every call.
        if (o instanceof MultipartBody) {
            r = ((MultipartBody)o).getParts().get(i);
        } else if ((o instanceof MultipartNameValue) && ((MultipartNameValue)o).isAttachment()) {
            MultipartAttachment attachment = (MultipartAttachment)((MultipartNameValue)o).getValue();
            switch (i) {
                case 0:
                    // Index 0 is the byte length formatted by PercentFormatter, and index 1 reads
                    // the attachment's contentType property; any other index returns null.
                    r = new PropertyNode("Size", new PercentFormatter().formatBytes(attachment.getLength()));
                    break;
                case 1:
                    r = new BeanProperty("Content-Type", attachment, "contentType");
                    break;
                default:
                    break;
            }
        }

        return r;
    }

    public int getChildCount(Object o) {
        int r = 0;
        if (o instanceof MultipartBody) {
            r = ((MultipartBody)o).getPartCount();
        } else if ((o instanceof MultipartNameValue) && ((MultipartNameValue)o).isAttachment()) {
            MultipartAttachment attachment = (MultipartAttachment)((MultipartNameValue)o).getValue();
            String fname = attachment.getClientFileName();
            // Example: an attachment with file name "a.png" and length 0 has 2 children, while one
            // with no or an empty name and length 0 has none.
            r = ((fname != null) && (fname.length() > 0)) || (attachment.getLength() > 0) ? 2 : 0;
        }

        return r;
    }

    /**
     * Scans only the root's direct children and returns true at the first one that has children;
     * an empty body returns false.
     */
    public final boolean hasChildWithChildren() {
        Object root = getRoot();
        int size = getChildCount(root);

        for (int i = 0; i < size; i++) {
            if (getChildCount(getChild(root, i)) > 0) {
                return true;
            }
        }

        return false;
    }
}
