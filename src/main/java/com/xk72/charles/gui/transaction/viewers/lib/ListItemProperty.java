/*
 * Presents one element of a list as an editable property node. The value is cached at construction
 * and read from the list again after each setValue. The type starts as the element's runtime
 * class, or null for a null element, and setType can override it.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.util.List;

public final class ListItemProperty extends PropertyNode implements EditableProperty {
    private List items;
    private int index;
    private Class valueType;

    public ListItemProperty(String name, List items, int index) {
        super(name, items.get(index));

        this.items = items;
        this.index = index;
        this.valueType = getValue() != null ? getValue().getClass() : null;
    }

    private void refresh() {
        setCachedValue(items.get(index));
    }

    public final void setValue(Object s) {
        items.set(index, s);
        refresh();
    }

    public final Class getType() {
        return valueType;
    }

    public final boolean isEditable() {
        return true;
    }

    public final void setType(Class type) {
        valueType = type;
    }
}
