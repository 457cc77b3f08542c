package org.lanreren.swf;

import java.io.IOException;

import org.lanreren.io.SwfInputStream;

/**
 * DefineFont (tag 10): glyph shapes only, without a name or character codes.
 */
public class UnnamedFontTag extends SwfTag {
    private int fontId;
    private int charCount;

    public void read(SwfInputStream in, int code, int length) throws IOException {
        super.read(in, code, length);
        // The id takes two bytes; with a length of 2 or less no offset table follows and the count
        // is 0. Offsets are two bytes each, so a first offset of 20 means 10 glyphs.
        fontId = in.readUI16();
        // the offset table comes first, so its first entry tells how many glyphs there are
        charCount = length > 2 ? in.readUI16() / 2 : 0;
    }

    public final int getFontId() {
        return fontId;
    }

    public final int getCharCount() {
        return charCount;
    }
}
