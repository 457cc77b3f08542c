package com.xk72.amf;

import java.util.ArrayList;

/**
 * A dense AMF array (AMF0 strict array, AMF3 array without named entries, or an AMF3 vector).
 */
public class AMFStrictArray extends ArrayList implements AMFArray {
    private boolean amf3;
    /**
     * The AMF3 vector marker (0x0D to 0x10) this array was read from, or 0 for a plain array.
     */
    private int vectorType;
    /**
     * Whether the vector has a fixed length; meaningful only when vectorType is set.
     */
    private boolean fixed;
    /**
     * Element class of an object vector; a null or empty name shows as "*".
     */
    private String vectorClassName;

    public AMFStrictArray() {
    }

    public String getType() {
        switch (vectorType) {
            case AMFDecoder.AMF3_VECTOR_INT:
                return "Vector.<int>";
            case AMFDecoder.AMF3_VECTOR_UINT:
                return "Vector.<uint>";
            case AMFDecoder.AMF3_VECTOR_DOUBLE:
                return "Vector.<Number>";
            case AMFDecoder.AMF3_VECTOR_OBJECT:
                // A null or empty class name gives "Vector.<*>".
                return "Vector.<" + (vectorClassName == null || vectorClassName.length() == 0 ? "*" : vectorClassName) + ">";
        }
        // Any other vectorType, 0 included, is shown as a plain array.
        return "Array";
    }

    public boolean isAMF3() {
        return amf3;
    }

    public void setAMF3(boolean amf3) {
        this.amf3 = amf3;
    }

    int getVectorType() {
        return vectorType;
    }

    void setVector(int vectorType, boolean fixed, String className) {
        this.vectorType = vectorType;
        this.fixed = fixed;
        this.vectorClassName = className;
    }

    boolean isFixed() {
        return fixed;
    }

    String getVectorClassName() {
        return vectorClassName;
    }

    /**
     * Equality and hash are by identity, so arrays that hold each other through references can go
     * in sets and maps without endless recursion.
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
