/*
 * Reads the FLV header and leaves the stream at the first tag; the getters return zero values
 * until read has run.
 */
package org.lanreren.flv;

import java.io.IOException;

import org.lanreren.flv.io.FlvInputStream;

/**
 * The FLV file header: signature "FLV", version, audio and video flags and the offset of the
 * first tag.
 */
public class FlvHeader {
    private int version;
    private int flags;
    private long dataOffset;

    public static boolean matchesSignature(byte[] b) {
        // Checks the length first so a short array gives false instead of an index error.
        return b.length >= 3 && b[0] == 'F' && b[1] == 'L' && b[2] == 'V';
    }

    public void read(FlvInputStream in) throws IOException {
        byte[] sig = new byte[3];
        in.readFully(sig);
        if (!matchesSignature(sig)) {
            throw new IOException("Not an FLV");
        }
        version = in.readUI8();
        flags = in.readUI8();
        dataOffset = in.readUI32();
        // Signature, version, flags and this offset take 9 bytes, so a larger offset is skipped as
        // padding.
        if (dataOffset > 9) {
            in.skipFully(dataOffset - 9);
        }
    }

    public int getVersion() {
        return version;
    }

    public boolean hasAudio() {
        return (flags & 0x04) != 0;
    }

    public boolean hasVideo() {
        return (flags & 0x01) != 0;
    }
}
