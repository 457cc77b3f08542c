/*
 * Reads fields bit by bit from a one-byte buffer, while every byte-level read empties that buffer
 * so it starts on a byte boundary. position counts each byte taken from the wrapped stream,
 * including those loaded for bit fields.
 */
package org.lanreren.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bit fields, most significant bit first, and big-endian (network order) integers, and keeps
 * count of the bytes read.
 */
public class BitInputStream extends InputStream {
    private InputStream in;
    private long position;
    private int bitBuffer;
    private int bitsLeft;

    public BitInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        // Any byte read drops pending bits, so bit and byte reads can be mixed only at byte
        // boundaries.
        bitsLeft = 0;
        int b = in.read();
        if (b != -1) {
            position++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        bitsLeft = 0;
        int n = in.read(b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    protected final int readByte() throws IOException {
        int b = read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Drops the bits left over from the current byte, so the next read starts on a byte.
     */
    public final void alignToByte() {
        bitsLeft = 0;
    }

    /**
     * E.g. byte 0xB4 (10110100): readBits(3) gives 5 and leaves 5 bits, then readBits(2) gives 2.
     * Only the low 32 bits survive the int cast.
     */
    public final int readBits(int n) throws IOException {
        long result = 0;
        for (int i = 0; i < n; i++) {
            if (bitsLeft == 0) {
                bitBuffer = readByte();
                bitsLeft = 8;
            }
            bitsLeft--;
            result = (result << 1) | ((bitBuffer >> bitsLeft) & 1);
        }
        return (int) result;
    }

    public final long readSignedBits(int n) throws IOException {
        if (n == 0) {
            return 0;
        }
        // Masking undoes the int sign extension when n is 32; e.g. n 4 with bits 1110 is 14, and
        // 14 - 16 gives -2.
        long value = readBits(n) & ((1L << n) - 1);
        // the top bit is the sign
        if ((value & (1L << (n - 1))) != 0) {
            value -= 1L << n;
        }
        return value;
    }

    public final boolean readBoolean() throws IOException {
        return readBits(1) != 0;
    }

    public final int readUnsignedByte() throws IOException {
        alignToByte();
        return readByte();
    }

    public final int readUnsignedShort() throws IOException {
        // Big-endian: bytes 0x12 then 0x34 give 0x1234.
        return (readUnsignedByte() << 8) | readByte();
    }

    public final int readInt() throws IOException {
        // Values of 0x80000000 and above come out negative.
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public final void skipFully(int n) throws IOException {
        skipBytes(n);
    }

    public final long getPosition() {
        return position;
    }

    public final void skipBytes(int n) throws IOException {
        alignToByte();
        // Reads go through read so position advances, at most 8192 bytes per pass; the buffer has
        // at least one byte even when n is zero or negative.
        byte[] buf = new byte[Math.min(Math.max(n, 1), 8192)];
        while (n > 0) {
            int r = read(buf, 0, Math.min(buf.length, n));
            if (r == -1) {
                throw new EOFException();
            }
            n -= r;
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
