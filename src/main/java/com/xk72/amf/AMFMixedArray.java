package com.xk72.amf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An AMF array with named entries (AMF0 ECMA array, AMF3 array with an associative part). Entries
 * keep the order they were read or put in.
 */
public class AMFMixedArray extends LinkedHashMap implements AMFArray {
    /**
     * Whether the array was read as AMF3; false until set.
     */
    private boolean amf3;

    public AMFMixedArray() {
    }

    public String getType() {
        return "Mixed Array";
    }

    /**
     * A new list, so changing it leaves the map alone; keys come in insertion order.
     */
    public List getKeysInOrder() {
        return new ArrayList(keySet());
    }

    public boolean isAMF3() {
        return amf3;
    }

    public void setAMF3(boolean amf3) {
        this.amf3 = amf3;
    }

    // identity, so that values holding each other (through references) can be looked up and hashed
    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }

    public String toString() {
        return super.toString();
    }
}
