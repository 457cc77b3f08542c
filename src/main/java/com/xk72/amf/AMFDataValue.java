package com.xk72.amf;

/**
 * A marker value without data: undefined (and the AMF0 unsupported marker).
 */
public class AMFDataValue implements AMFValue {
    private String type;

    public AMFDataValue() {
        this("Undefined");
    }

    public AMFDataValue(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Prints as empty text. getType tells undefined from unsupported.
     */
    public String toString() {
        return "";
    }
}
