/*
 * Copies a response body from one stream to another and, for each chunk read, records the chunk
 * and its size on the transaction event, then notifies the owner's listeners through
 * fireResponseBody.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamForwarder;

import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseBodyRelay extends StreamForwarder {

    private ProxyCore owner;
    private ProxyEvent event;

    public ResponseBodyRelay(InputStream in, OutputStream out, ProxyCore owner, ProxyEvent event) {
        super(in, out);
        this.owner = owner;
        this.event = event;
    }

    /**
     * Listeners read the event fields set here, so only the first readCount bytes of buffer belong
     * to this chunk.
     */
    protected final void onRead(byte[] buffer, int readCount, int totalCount) {
        event.setReceivingBuffer(buffer);
        event.setReceivingBufferLength(readCount);
        event.setResponseSize(totalCount);
        try {
            if (false) {
                throw (ProxyException) null;    //keeps the handler for listeners throwing ProxyException unchecked
            }
            owner.fireResponseBody(event);
        } catch (ProxyException e) {
            e.printStackTrace();
        }
    }
}
