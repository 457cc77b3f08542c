package com.xk72.amf;

import java.util.List;

/**
 * A decoded AMF packet: its version, headers and bodies.
 */
public interface AMFStream {
    /**
     * The version field read from the packet header.
     */
    int getVersion();

    List getHeaders();

    List getBodies();
}
