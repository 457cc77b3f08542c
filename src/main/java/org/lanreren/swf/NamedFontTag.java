/*
 * Parses font tags 48 and 75 in the order their bytes are laid out. After the id, flags and
 * length-prefixed name, it steps over the glyph offset table and reads the code table offset. It
 * then skips the shape data up to the code table and reads one character code per glyph. If the
 * layout flag is set, it steps past the metrics and bounds to collect the kerning pairs. getStyle
 * and getFlags turn the stored flag byte into labels.
 */
package org.lanreren.swf;

import java.io.IOException;

import org.lanreren.io.SwfInputStream;

/**
 * DefineFont2 (tag 48) and DefineFont3 (tag 75): font name, style, character codes and, when
 * the font has a layout, its kerning records.
 */
public class NamedFontTag extends SwfTag {
    /**
     * Bit masks for the flags byte that read stores; read tests them to choose the name charset
     * and the field widths.
     */
    private static final int HAS_LAYOUT = 0x80;
    private static final int SHIFT_JIS = 0x40;
    private static final int SMALL_TEXT = 0x20;
    private static final int ANSI = 0x10;
    private static final int WIDE_OFFSETS = 0x08;
    private static final int WIDE_CODES = 0x04;
    private static final int ITALIC = 0x02;
    private static final int BOLD = 0x01;

    private int fontId;
    private int flags;
    private String fontName;
    /**
     * Starts empty, so getCharCount gives 0 when read returns early for a font with no glyphs.
     */
    private char[] chars = new char[0];
    /**
     * Stays null unless HAS_LAYOUT is set.
     */
    private int[][] kerning;

    public void read(SwfInputStream in, int code, int length) throws IOException {
        super.read(in, code, length);
        long start = in.getPosition();
        fontId = in.readUI16();
        flags = in.readUI8();
        in.readUI8(); // language code
        int nameLength = in.readUI8();
        byte[] name = in.readBytes(nameLength);
        int end = name.length;
        // Drops trailing zero bytes from the name: the bytes "Sans\0" (length 5) leave end at 4.
        while (end > 0 && name[end - 1] == 0) {
            end--;
        }
        // The name is decoded as ISO-8859-1 when the ANSI or ShiftJIS flag is set, otherwise as
        // UTF-8.
        fontName = new String(name, 0, end, (flags & ANSI) != 0 || (flags & SHIFT_JIS) != 0 ? "ISO-8859-1" : "UTF-8");

        int numGlyphs = in.readUI16();
        long offsetTableStart = in.getPosition();
        boolean wideOffsets = (flags & WIDE_OFFSETS) != 0;
        // The offsets themselves are not kept; they are read only to advance the stream. Each is 4
        // bytes with WIDE_OFFSETS set, otherwise 2.
        for (int i = 0; i < numGlyphs; i++) {
            if (wideOffsets) {
                in.readUI32();
            } else {
                in.readUI16();
            }
        }
        // A font with no glyphs may end right after the glyph count. If the bytes read since start
        // already reach length, no code table offset follows and chars stays empty.
        if (numGlyphs == 0 && in.getPosition() - start >= length) {
            return;
        }
        // The offset counts from offsetTableStart. The 32-bit form is masked into a long so that
        // it stays non-negative.
        long codeTableOffset = wideOffsets ? in.readUI32() & 0xffffffffL : in.readUI16();

        // the glyph shapes lie between here and the code table
        long skip = offsetTableStart + codeTableOffset - in.getPosition();
        // Example with 3 narrow offsets: the table plus the 2-byte code offset put the stream at
        // offsetTableStart + 8. A codeTableOffset of 40 then skips 32 shape bytes. When skip is 0
        // or less, nothing is skipped.
        if (skip > 0) {
            in.skipBytes((int) skip);
        }
        boolean wideCodes = (flags & WIDE_CODES) != 0;
        chars = new char[numGlyphs];
        for (int i = 0; i < numGlyphs; i++) {
            // Each code is 2 bytes with WIDE_CODES set, otherwise 1.
            chars[i] = (char) (wideCodes ? in.readUI16() : in.readUI8());
        }

        if ((flags & HAS_LAYOUT) != 0) {
            in.readSI16(); // ascent
            in.readSI16(); // descent
            in.readSI16(); // leading
            // The advances and bounds are read and discarded only to reach the kerning table; one
            // Rect is reused for every glyph.
            for (int i = 0; i < numGlyphs; i++) {
                in.readSI16(); // advance
            }
            Rect bounds = new Rect();
            for (int i = 0; i < numGlyphs; i++) {
                bounds.read(in);
            }
            int kerningCount = in.readUI16();
            kerning = new int[kerningCount][];
            for (int i = 0; i < kerningCount; i++) {
                // Kerning codes use the same width as the code table.
                int code1 = wideCodes ? in.readUI16() : in.readUI8();
                int code2 = wideCodes ? in.readUI16() : in.readUI8();
                kerning[i] = new int[]{code1, code2, in.readSI16()};
            }
        }
    }

    public final int getFontId() {
        return fontId;
    }

    public final String getLabel() {
        // Code 75 is labelled DefineFont3; any other code is labelled DefineFont2.
        return getCode() == 75 ? "DefineFont3" : "DefineFont2";
    }

    public final String getFontName() {
        return fontName;
    }

    /**
     * BOLD and ITALIC are combined into one of four labels.
     */
    public final String getStyle() {
        boolean bold = (flags & BOLD) != 0;
        boolean italic = (flags & ITALIC) != 0;
        if (bold && italic) {
            return "Bold Italic";
        } else if (bold) {
            return "Bold";
        } else if (italic) {
            return "Italic";
        }
        return "Plain";
    }

    /**
     * Lists the labels of the set flags, comma-separated, in this fixed order: flags 0x84 give
     * "Layout, Wide Codes", and no set flags give an empty string. Bold and italic are left to
     * getStyle.
     */
    public final String getFlags() {
        StringBuffer sb = new StringBuffer();
        appendFlag(sb, HAS_LAYOUT, "Layout");
        appendFlag(sb, SHIFT_JIS, "ShiftJIS");
        appendFlag(sb, SMALL_TEXT, "Small Text");
        appendFlag(sb, ANSI, "ANSI");
        appendFlag(sb, WIDE_OFFSETS, "Wide Offsets");
        appendFlag(sb, WIDE_CODES, "Wide Codes");
        return sb.toString();
    }

    private void appendFlag(StringBuffer sb, int flag, String label) {
        if ((flags & flag) != 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(label);
        }
    }

    public final int getCharCount() {
        return chars.length;
    }

    public final char[] getChars() {
        // Returns the field array itself, not a copy.
        return chars;
    }

    /**
     * Kerning records {code1, code2, adjustment}, or null when the font has no layout.
     */
    public final int[][] getKerning() {
        return kerning;
    }
}
