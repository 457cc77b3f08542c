package org.lanreren.flv;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lanreren.flv.io.FlvInputStream;

/**
 * Reads an FLV header and its tags. A file that ends inside a tag (a partial recording) keeps the
 * tags read before it.
 */
public class FlvReader {
    private FlvHeader header;
    private List tags = new ArrayList();

    public void read(FlvInputStream in) throws IOException {
        header = new FlvHeader();
        header.read(in);
        try {
            // Size of the previous tag, 0 before the first. Its value is not used.
            in.readUI32(); // size of the previous tag, 0 before the first
            byte[] tagHeader = new byte[11];
            // A clean end between tags stops the loop. An end inside a tag throws EOFException,
            // and that tag is not kept.
            while (in.readFullyOrEnd(tagHeader)) {
                // Only the low five bits give the type.
                int type = tagHeader[0] & 0x1f;
                int dataSize = ((tagHeader[1] & 0xff) << 16) | ((tagHeader[2] & 0xff) << 8) | (tagHeader[3] & 0xff);
                // Byte 7 extends the 24-bit timestamp to 32 bits as its high byte.
                int timestamp = ((tagHeader[7] & 0xff) << 24) | ((tagHeader[4] & 0xff) << 16) | ((tagHeader[5] & 0xff) << 8) | (tagHeader[6] & 0xff);
                byte[] data = new byte[dataSize];
                in.readFully(data);
                tags.add(new FlvTag(type, timestamp, data));
                in.readUI32();
            }
        } catch (EOFException e) {
            // partial recording
        }
    }

    public FlvHeader getHeader() {
        return header;
    }

    public List getTags() {
        return tags;
    }
}
