package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * The class of a typed object: its name and, for AMF3, its traits (sealed member names, dynamic,
 * externalizable).
 */
public class AMFClassDefinition {
    private String className;
    private boolean dynamic;
    private boolean externalizable;
    /**
     * Sealed member names in wire order. Member values are read and written in this order. The
     * getter returns this list itself, not a copy.
     */
    private List memberNames = new ArrayList();

    public AMFClassDefinition(String className, boolean dynamic, boolean externalizable) {
        this.className = className;
        this.dynamic = dynamic;
        this.externalizable = externalizable;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public boolean isExternalizable() {
        return externalizable;
    }

    public List getMemberNames() {
        return memberNames;
    }
}
