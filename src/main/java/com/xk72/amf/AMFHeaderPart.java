/*
 * Holds one AMF packet header as plain mutable data: its name, its must-understand flag and its
 * content, with no checks on any of them.
 */
package com.xk72.amf;

public class AMFHeaderPart {
    private String name;
    private boolean mustUnderstand;
    /**
     * Any object, null included; nothing here limits what a header may carry.
     */
    private Object content;

    public AMFHeaderPart(String name, boolean mustUnderstand, Object content) {
        this.name = name;
        this.mustUnderstand = mustUnderstand;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMustUnderstand() {
        return mustUnderstand;
    }

    public void setMustUnderstand(boolean mustUnderstand) {
        this.mustUnderstand = mustUnderstand;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
