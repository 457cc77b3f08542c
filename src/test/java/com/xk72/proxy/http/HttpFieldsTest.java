/*
 * Tests HttpFields parsing of request and status lines, its serialisation after clone, and how
 * reading stops on input that is not an HTTP header.
 */
package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.MeteredReader;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class HttpFieldsTest {
    @Test
    public void requestAndStatusLinesAreParsed() throws Exception {
        HttpFields request = HttpFields.parse("POST http://h/x?y HTTP/1.0\r\nHost: h\r\nContent-Length: 3\r\n\r\n");
        assertEquals("POST", request.parseRequestFirstLine().getMethod());
        assertEquals("http://h/x?y", request.parseRequestFirstLine().getUri());
        assertEquals(1.0, request.getHttpVersion(), 0);
        // The lookup ignores case, since the header was written as Content-Length.
        assertEquals(3, request.getIntField("content-length"));

        // Bare \n line endings are accepted, and so is the lack of a closing blank line.
        HttpFields response = HttpFields.parse("HTTP/1.1 404 Not Found\nServer: s");
        assertEquals(404, response.getResponseStatus());
        assertEquals("Not Found", response.parseResponseFirstLine().getStatusText());
        assertEquals(1.1, response.getHttpVersion(), 0);
        // The clone serialises with CRLF endings and a closing blank line, whatever endings the
        // parsed text used.
        assertEquals("HTTP/1.1 404 Not Found\r\nServer: s\r\n\r\n", new String(((HttpFields) response.clone()).toByteArray(), "ISO-8859-1"));
    }

    /**
     * A TLS handshake where a request was expected leaves the first line null and the bytes unread.
     */
    @Test
    public void tlsHandshakeIsNotReadAsHeader() throws Exception {
        HeaderLineReader in = new HeaderLineReader(new ByteArrayInputStream(new byte[] { 0x16, 3, 1 }));
        HttpFields fields = new HttpFields();
        // The first byte 0x16 is the TLS handshake record type, not header text, so reading leaves
        // it in the stream for whoever reads next.
        fields.read(new MeteredReader(in));
        assertNull(fields.getFirstLine());
        assertEquals(0x16, in.read());
    }
}
