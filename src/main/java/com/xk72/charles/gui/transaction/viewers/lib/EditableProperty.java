/*
 * Contract for a property node whose value, and the type the value is edited as, can be read and
 * replaced.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

public interface EditableProperty {
    public Object getValue();
    public void setValue(Object value);

    public Class getType();
    public void setType(Class type);

    public boolean isEditable();

}
