package com.xk72.amf;

/**
 * An AMF3 object that wrote itself (IExternalizable); only the classes whose external form is one
 * AMF3 value (the Flex collections and ObjectProxy) can be read.
 */
public class AMFExternalizedObject extends AMFTypedObject {
    /**
     * The one AMF3 value the object wrote, kept apart from the map entries this class inherits.
     */
    private Object data;

    public AMFExternalizedObject(AMFClassDefinition classDefinition, Object data) {
        super(classDefinition);
        this.data = data;
    }

    public String getType() {
        return "Externalized Object";
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toString() {
        // The class name followed by the data; the inherited map entries are not printed.
        return getName() + " " + data;
    }
}
