package com.xk72.amf;

/**
 * An AMF object: its properties in order, and its class (an empty name for anonymous objects).
 */
public class AMFTypedObject extends AMFMixedArray {
    private AMFClassDefinition classDefinition;

    public AMFTypedObject(AMFClassDefinition classDefinition) {
        this.classDefinition = classDefinition;
    }

    public AMFTypedObject(String name) {
        // A class definition is built from the name alone, and the two flags are passed exactly as
        // given.
        this(new AMFClassDefinition(name, true, false));
    }

    public String getType() {
        return "Object";
    }

    public String getName() {
        return classDefinition.getClassName();
    }

    public AMFClassDefinition getClassDefinition() {
        return classDefinition;
    }

    public String toString() {
        String name = getName();
        // An anonymous object (null or empty name) prints as its properties alone, e.g. "{a=1}"; a
        // named one prints as "Foo {a=1}".
        return (name != null && name.length() > 0 ? name + " " : "") + super.toString();
    }
}
