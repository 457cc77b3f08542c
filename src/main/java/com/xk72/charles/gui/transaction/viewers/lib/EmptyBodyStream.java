/*
 * Input stream with no content: every read reports end of stream at once, so callers of
 * getBodyStream see an empty body after an I/O error.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.io.InputStream;

final class EmptyBodyStream extends InputStream {
    private TransactionBodyViewer owner;

    EmptyBodyStream(TransactionBodyViewer owner) {
    }

    public final int read() {
        return -1;
    }

    public final int read(byte[] bytes, int off, int len) {
        return -1;
    }

    public final int read(byte[] bytes) {
        return -1;
    }
}
