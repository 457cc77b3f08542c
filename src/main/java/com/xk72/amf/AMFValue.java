package com.xk72.amf;

/**
 * A decoded AMF value that is not a plain Java value (String, Number, Boolean or null).
 */
public interface AMFValue {
    /**
     * A label for display, such as "Object" or "Vector.<int>".
     */
    String getType();
}
