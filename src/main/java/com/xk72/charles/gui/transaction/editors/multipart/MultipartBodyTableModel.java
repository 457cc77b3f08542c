/*
 * Makes the multipart tree model editable for name/value parts and bean-property rows, and sends
 * each edit to the matching object.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.BeanProperty;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartBody;

public final class MultipartBodyTableModel extends MultipartTreeModel {
    public MultipartBodyTableModel(MultipartBody multipartParser) {
        super(multipartParser);
    }

    /**
     * Name/value and bean-property nodes are editable in every column; all other nodes fall back
     * to the tree model's rule.
     */
    public final boolean isCellEditable(Object obj, int n) {
        if (obj instanceof MultipartNameValue || obj instanceof BeanProperty) {
            return true;
        }
        return super.isCellEditable(obj, n);
    }

    /**
     * The column index is not consulted. For a name/value part the new value is stored as its
     * toString text, or as null. For an attachment part, that text replaces the client file name,
     * not the content. A bean property edit that throws EditorException is ignored.
     */
    public final void setValueAt(Object object, Object object2, int n) {
        if (object2 instanceof MultipartNameValue) {
            MultipartNameValue multipartNameValue;
            if (!(multipartNameValue = (MultipartNameValue)object2).isAttachment()) {
                multipartNameValue.setValue(object != null ? object.toString() : null);
            } else {
                ((MultipartAttachment)multipartNameValue.getValue()).setClientFileName(object != null ? object.toString() : null);
            }
        } else if (object2 instanceof BeanProperty) {
            BeanProperty beanProperty = (BeanProperty)object2;
            try {
                beanProperty.setValue(object);
            }
            catch (EditorException editorException) {
                // ignored
            }
        }
    }
}
