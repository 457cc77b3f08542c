/*
 * Holds a display name and a value for one row of a property tree, plus an optional secondary name
 * and extra value. PropertyTreeTableModel shows those two in the Type and Value columns in place
 * of the values it would derive. The value can itself be another PropertyNode, and the model
 * unwraps such chains. Subclasses call setCachedValue after writing a new value to their source.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

public class PropertyNode {
    /**
     * Protected so that MapEntryProperty can rename the node when its key changes.
     */
    protected String name;
    private String secondaryName;
    private Object value;
    private Object extraValue;

    public PropertyNode(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * extraValue is stored as passed in and may be null.
     */
    public PropertyNode(String name, Object value, String secondaryName, Object extraValue) {
        this.name = name;
        this.value = value;
        this.secondaryName = secondaryName;
        this.extraValue = extraValue;
    }

    public String toString() {
        return name;
    }

    public final Object getValue() {
        return value;
    }

    public final void setCachedValue(Object s) {
        this.value = s;
    }

    public final Object getExtraValue() {
        return extraValue;
    }

    private void setExtraValue(Object o) {
        extraValue = o;
    }

    public final String getSecondaryName() {
        return secondaryName;
    }

    private void setSecondaryName(String o) {
        secondaryName = o;
    }

    public final String getName() {
        return name;
    }

    private void setName(String o) {
        name = o;
    }
}
