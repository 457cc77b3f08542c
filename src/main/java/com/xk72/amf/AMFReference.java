package com.xk72.amf;

/**
 * A reference to a complex value read earlier in the same header or body.
 */
public class AMFReference implements AMFValue {
    private AMFValue referencee;

    public AMFReference(AMFValue referencee) {
        this.referencee = referencee;
    }

    public String getType() {
        return "Reference";
    }

    public AMFValue getReferencee() {
        return referencee;
    }

    public String toString() {
        // Only the target's type is printed, never its value, so reference cycles cannot recurse;
        // a null target prints as "@?".
        return referencee != null ? "@" + referencee.getType() : "@?";
    }
}
