package org.lanreren.flv.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the FLV field types: big-endian unsigned integers of 8, 16, 24 and 32 bits.
 */
public class FlvInputStream extends DataInputStream {
    public FlvInputStream(InputStream in) {
        super(in);
    }

    public final int readUI8() throws IOException {
        return readUnsignedByte();
    }

    public final int readUI24() throws IOException {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public final long readUI32() throws IOException {
        // readInt is signed. The mask gives 0..4294967295.
        return readInt() & 0xffffffffL;
    }

    /**
     * Like readFully, but returns false instead of throwing when the stream ends before the first
     * byte.
     */
    public final boolean readFullyOrEnd(byte[] b) throws IOException {
        // A read may return fewer bytes than asked for. Only a stream already at its end returns
        // false.
        int n = read(b, 0, b.length);
        if (n == -1) {
            return false;
        }
        if (n < b.length) {
            readFully(b, n, b.length - n);
        }
        return true;
    }

    public final void skipFully(long n) throws IOException {
        while (n > 0) {
            long s = skip(n);
            // skip may return 0 without being at the end. Reading one byte tells the end apart
            // from a stall.
            if (s <= 0) {
                if (read() == -1) {
                    throw new EOFException();
                }
                s = 1;
            }
            n -= s;
        }
    }
}
