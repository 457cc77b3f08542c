/*
 * Reads little-endian SWF integers on top of the bit reader. Each readUI method first calls
 * alignToByte to drop leftover bits, so bit fields and byte fields can share one stream; readBytes
 * takes bytes as they come, without aligning.
 */
package org.lanreren.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the SWF field types: little-endian unsigned integers and null-terminated strings.
 */
public class SwfInputStream extends BitInputStream {
    public SwfInputStream(InputStream in) {
        super(in);
    }

    public final int readUI8() throws IOException {
        alignToByte();
        return readByte();
    }

    public final int readUI16() throws IOException {
        alignToByte();
        // Java evaluates operands left to right, so the first byte read is the low one: bytes
        // 0x34, 0x12 give 0x1234.
        return readByte() | (readByte() << 8);
    }

    public final int readSI16() throws IOException {
        // The cast to short sign-extends the 16 bits, so 0xFFFF comes back as -1.
        return (short) readUI16();
    }

    public final int readUI32() throws IOException {
        alignToByte();
        // The fourth byte shifted by 24 lands in the sign bit, so values of 2^31 and above come
        // back negative as an int.
        return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
    }

    public final byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) readByte();
        }
        return b;
    }
}
