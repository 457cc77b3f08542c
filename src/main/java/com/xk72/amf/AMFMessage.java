package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * An AMF remoting packet: a list of AMFHeaderPart and a list of AMFBodyPart.
 */
public class AMFMessage implements AMFStream {
    /**
     * The version field of the packet header.
     */
    private int version;
    /**
     * Both lists start empty, and the getters return these same lists, so changing them changes
     * the message.
     */
    private List headers = new ArrayList();
    private List bodies = new ArrayList();

    public AMFMessage(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public List getHeaders() {
        return headers;
    }

    public List getBodies() {
        return bodies;
    }
}
