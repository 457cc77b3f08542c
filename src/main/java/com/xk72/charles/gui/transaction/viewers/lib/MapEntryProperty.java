/*
 * Presents one map entry as an editable property node named by its key. The value is cached from
 * the map and read again after setValue, and setKey moves the value to a new key while renaming
 * the node. The flag is only stored and returned.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.util.Map;

public final class MapEntryProperty extends PropertyNode implements EditableProperty {
    private Map map;
    private String key;
    private Class valueType;
    private boolean flag;

    public MapEntryProperty(String each, Map map, boolean flag) {
        super(each, map.get(each));

        this.map = map;
        this.key = each;
        valueType = getValue() != null ? getValue().getClass() : null;
        this.flag = flag;
    }

    private void refresh() {
        setCachedValue(map.get(key));
    }

    public final void setValue(Object s) {
        map.put(key, s);
        refresh();
    }

    public final Class getType() {
        return valueType;
    }

    private String getKey() {
        return key;
    }

    // moves the value to the new key and renames the node
    public final void setKey(String s) {
        // Passing the same key does nothing. Otherwise the entry is removed and put back under the
        // new key, which overwrites any value already stored there.
        if (!s.equals(key)) {
            Object o = map.remove(key);
            key = s;
            map.put(key, o);
            name = s;
        }
    }

    public final boolean isFlagged() {
        return flag;
    }

    private void setFlagged(boolean flag) {
        this.flag = flag;
    }

    public final boolean isEditable() {
        return true;
    }

    public final void setType(Class type) {
        this.valueType = type;
    }
}
