/*
 * Pairs a text or byte value with a type string and an AMF3 flag; only the value can be replaced
 * after construction.
 */
package com.xk72.amf;

/**
 * A value kept as text or bytes with its AMF type: XML documents and byte arrays.
 */
public class AMFSimpleValue implements AMFValue {
    public static final String XML_DOCUMENT = "XMLDocument";
    public static final String XML = "XML";
    public static final String BYTE_ARRAY = "ByteArray";

    private String type;
    private Object value;
    private boolean amf3;

    public AMFSimpleValue(String type, Object value, boolean amf3) {
        this.type = type;
        this.value = value;
        this.amf3 = amf3;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isAMF3() {
        return amf3;
    }

    public String toString() {
        // Byte arrays print as their length, so a 5-byte array gives "5 bytes"; any other value,
        // null included, goes through String.valueOf.
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        return String.valueOf(value);
    }
}
