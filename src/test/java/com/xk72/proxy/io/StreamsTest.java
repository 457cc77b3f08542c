/*
 * Tests the proxy's body streams: ChunkedInputStream decodes and stops at the end of the chunked
 * body, ChunkedOutputStream frames each write, and CompressInputStream decodes Unix compress data.
 * The read helper drains a stream byte by byte and maps each byte to one ISO-8859-1 char.
 */
package com.xk72.proxy.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StreamsTest {
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
            out.write(b);
        return out.toString("ISO-8859-1");
    }

    /**
     * A chunked body ends after its last chunk and trailer, leaving the next response unread.
     */
    @Test
    public void chunkedBodyStopsAtItsEnd() throws IOException {
        // The first chunk carries an extension (;ext=1) that must be skipped, and the trailer line
        // must be consumed along with the closing blank line.
        HeaderLineReader in = new HeaderLineReader(new ByteArrayInputStream(
            "5;ext=1\r\nhello\r\n7\r\n, world\r\n0\r\nTrailer: x\r\n\r\nHTTP/1.1 200 OK\r\n".getBytes("ISO-8859-1")));
        assertEquals("hello, world", read(new ChunkedInputStream(in)));
        // The next status line is still there, so the chunked stream read no byte past its own
        // end.
        assertEquals("HTTP/1.1 200 OK", in.readLine());
    }

    @Test
    public void chunkedOutputRoundTrips() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each write becomes one chunk headed by its length in hex, and close adds the zero-length
        // chunk and the closing blank line.
        ChunkedOutputStream out = new ChunkedOutputStream(bytes);
        out.write("abc".getBytes("ISO-8859-1"));
        out.write("defgh".getBytes("ISO-8859-1"));
        out.close();
        assertEquals("3\r\nabc\r\n5\r\ndefgh\r\n0\r\n\r\n", bytes.toString("ISO-8859-1"));
    }

    /**
     * Unix compress data: "ab" as two 9-bit codes, and "aaa", whose second code is the entry being
     * defined.
     */
    @Test
    public void compressFormatIsDecoded() throws IOException {
        // Both arrays open with the same three header bytes and differ only in the codes that
        // follow.
        byte[] ab = { 0x1f, (byte) 0x9d, (byte) 0x90, 0x61, (byte) 0xc4, 0x00 };
        byte[] aaa = { 0x1f, (byte) 0x9d, (byte) 0x90, 0x61, 0x02, 0x02 };
        assertEquals("ab", read(new CompressInputStream(new ByteArrayInputStream(ab))));
        assertEquals("aaa", read(new CompressInputStream(new ByteArrayInputStream(aaa))));
    }
}
