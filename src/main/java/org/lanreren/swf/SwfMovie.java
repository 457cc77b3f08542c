/*
 * Loads a movie from a stream. read sets up the registry if needed, lets SwfHeader read the header
 * and hand back the SwfInputStream for the rest, then has a TagReader, linked back to this movie,
 * read the tags from it. getHeader and getContents return null until read has run.
 */
package org.lanreren.swf;

import java.io.IOException;
import java.io.InputStream;

import org.lanreren.io.SwfInputStream;

/**
 * A SWF movie: its header and its tags.
 */
public class SwfMovie {
    private TagRegistry registry;
    private SwfHeader header;
    private TagReader contents;

    public void initialize() {
        registry = new TagRegistry();
    }

    public void read(InputStream in) throws IOException {
        // initialize runs only when no registry exists yet, so a registry made by an earlier
        // initialize or read is kept across later reads.
        if (registry == null) {
            initialize();
        }
        header = new SwfHeader();
        SwfInputStream swfIn = header.read(in);
        contents = new TagReader();
        contents.setMovie(this);
        contents.readTags(swfIn);
    }

    public TagRegistry getRegistry() {
        return registry;
    }

    public SwfHeader getHeader() {
        return header;
    }

    public TagReader getContents() {
        return contents;
    }
}
