package com.xk72.amf;

import java.io.IOException;

/**
 * The data is not AMF: a version, marker or length that AMF does not allow.
 */
public class NotAMFException extends IOException {
    /**
     * This is an IOException, so callers handle it together with read errors.
     */
    public NotAMFException(String message) {
        super(message);
    }
}
