/*
 * Reads SWF tags one after another into a list until an end tag or end of stream. Each tag is
 * built by the movie's registry, linked to this reader, and left to parse its own body. The stream
 * position is then checked against the declared length. setMovie must be called before readTags
 * when the no-argument constructor is used, because readTags takes the registry from the movie.
 */
package org.lanreren.swf;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.xk72.charles.tools.lib.CharlesTool;
import org.lanreren.io.SwfInputStream;

public final class TagReader implements TagVisitor {
    private SwfMovie movie;
    private List tags = new ArrayList();

    public TagReader() {
    }

    private TagReader(SwfMovie movie) {
        this.movie = movie;
    }

    public final void readTags(SwfInputStream swfReader) throws IOException {
        TagRegistry registry = movie.getRegistry();

        while (true) {
            int tagCodeAndLength;
            try {
                tagCodeAndLength = swfReader.readUI16();
            } catch (EOFException ex) {
                ex.printStackTrace();
                return;
            }

            // Upper 10 bits hold the tag code, lower 6 bits the short length
            int tagCode = tagCodeAndLength >>> 6;
            // For example, 0x0443 gives tag code 17 and length 3.
            int length = tagCodeAndLength & ((1 << 6) - 1);

            // A short length of 0x3f means a 32-bit length follows
            if (length == ((1 << 6) - 1)) {
                length = swfReader.readUI32();
            }

            // Tag code 0 marks the end; it is checked after any long length is read, so the stream
            // stays in step.
            if (tagCode == 0) {
                return;
            }

            SwfTag tag = registry.getTag(tagCode);
            tag.setReader(this);

            // Despite its name, this is the absolute position where the tag body ends, not a count
            // of bytes.
            long remaining = length + swfReader.getPosition();

            tag.read(swfReader, tagCode, length);

            if (swfReader.getPosition() != remaining) {
                if (remaining > swfReader.getPosition()) {
                    // Bytes the tag did not parse are skipped, so the next header is read at the
                    // right place.
                    swfReader.skipBytes((int)(remaining - swfReader.getPosition()));
                } else {
                    throw new IOException("Tag " + tagCode + " with length " + length + " class " + tag.getClass().getName() + " overran by " + (swfReader.getPosition() - remaining) + " bytes");
                }
            }
            // A tag is listed only after its length check passes.
            tags.add(tag);
        }
    }

    public final void accept(CharlesTool tool) {
    }

    private SwfMovie getMovie() {
        return movie;
    }

    public final void setMovie(SwfMovie movie) {
        this.movie = movie;
    }

    public final List getTags() {
        return tags;
    }
}
