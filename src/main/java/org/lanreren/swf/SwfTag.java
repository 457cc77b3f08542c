package org.lanreren.swf;

import java.io.IOException;

import org.lanreren.io.SwfInputStream;

/**
 * A tag of a SWF movie. This one reads nothing: TagReader skips the body of tags it has no class
 * for.
 */
public class SwfTag {
    private TagReader reader;
    private int code;
    private int length;

    public final void setReader(TagReader reader) {
        this.reader = reader;
    }

    protected final TagReader getReader() {
        return reader;
    }

    /**
     * Both font tags call this first, so code and length are set before their own fields are read.
     */
    public void read(SwfInputStream in, int code, int length) throws IOException {
        this.code = code;
        this.length = length;
    }

    public final int getCode() {
        return code;
    }

    public final int getLength() {
        return length;
    }
}
