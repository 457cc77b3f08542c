/*
 * Builds a compressed SWF in memory and checks what SwfHeader and SwfMovie read from it. movie()
 * writes the frame rectangle bit by bit, then the frame rate and count, one DefineFont2 tag and an
 * end tag. It then puts the CWS signature, version and length in front and deflates the rest.
 */
package org.lanreren.swf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class SwfMovieTest {
    /**
     * A compressed SWF 10 movie, 550x400 at 24 fps, with one DefineFont2 tag: bold "Arial" with
     * glyphs for 'A' and 'B'.
     */
    private static byte[] movie() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // frame rect: 15-bit fields 0, 11000, 0, 8000 (twips)
        long bits = 15;
        int[] values = {0, 11000, 0, 8000};
        // The rectangle is bit-packed: 5 bits give the field width (15), then four 15-bit fields,
        // 65 bits in all, padded with zeros to 72 bits, or 9 bytes.
        StringBuffer sb = new StringBuffer(pad(Long.toBinaryString(bits), 5));
        for (int i = 0; i < values.length; i++) {
            sb.append(pad(Integer.toBinaryString(values[i]), 15));
        }
        while (sb.length() % 8 != 0) {
            sb.append('0');
        }
        for (int i = 0; i < sb.length(); i += 8) {
            // Each group of 8 binary digits is parsed as one byte, most significant bit first.
            body.write(Integer.parseInt(sb.substring(i, i + 8), 2));
        }
        // The frame rate is an 8.8 fixed-point value stored low byte first, so 0x00, 0x18 is 24.0;
        // the frame count is 1 as a little-endian 16-bit value.
        body.write(new byte[]{0x00, 0x18, 0x01, 0x00}); // 24.0 fps, 1 frame

        byte[] font = {1, 0, 0x01, 0, 5, 'A', 'r', 'i', 'a', 'l', 2, 0, 6, 0, 7, 0, 8, 0, 0, 0, 'A', 'B'};
        // A short tag header is a little-endian 16-bit value with the tag code in the upper 10
        // bits and the length in the lower 6. With code 48 and length 22 it is 3094, so write()
        // keeps the low byte 22, and 48 >> 2 = 12 is the high byte. The length must stay under 63
        // for this short form.
        body.write((48 << 6) | font.length);
        body.write(48 >> 2);
        body.write(font);
        body.write(new byte[]{0, 0}); // end tag

        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        swf.write(new byte[]{'C', 'W', 'S', 10});
        // The length field counts the uncompressed file, the 8 header bytes plus the body; only
        // its low 16 bits are written, enough for this size.
        int length = 8 + body.size();
        swf.write(new byte[]{(byte) length, (byte) (length >> 8), 0, 0});
        // Everything after the first 8 bytes is deflated, as the CWS form requires, and close
        // finishes the deflate stream.
        DeflaterOutputStream z = new DeflaterOutputStream(swf);
        body.writeTo(z);
        z.close();
        return swf.toByteArray();
    }

    private static String pad(String s, int n) {
        while (s.length() < n) {
            s = "0" + s;
        }
        return s;
    }

    @Test
    public void readsHeaderAndFonts() throws IOException {
        byte[] data = movie();
        assertTrue(SwfHeader.isSwfStream(new ByteArrayInputStream(data)));

        SwfHeader header = new SwfHeader();
        header.read(new ByteArrayInputStream(data));
        assertTrue(header.isCompressed());
        assertEquals(10, header.getVersion());
        // Sizes are in twips, 20 per pixel, so 11000 and 8000 give 550 by 400.
        assertEquals(550, header.getFrameSize().getWidth() / 20);
        assertEquals(400, header.getFrameSize().getHeight() / 20);
        assertEquals(24, header.getFrameRate());
        assertEquals(1, header.getFrameCount());

        SwfMovie movie = new SwfMovie();
        movie.read(new ByteArrayInputStream(data));
        List tags = movie.getContents().getTags();
        assertEquals(1, tags.size());
        NamedFontTag font = (NamedFontTag) tags.get(0);
        assertEquals("Arial", font.getFontName());
        assertEquals("Bold", font.getStyle());
        assertEquals("AB", new String(font.getChars()));
        // The tag's length is its data, 22 bytes, not counting the 2-byte header.
        assertEquals(22, font.getLength());
    }
}
