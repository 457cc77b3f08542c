/*
 * Formats a byte array as a hex dump and shows it in a read-only monospaced text area; setBytes
 * replaces the whole text and moves the caret back to the top.
 */
package com.xk72.charles.gui.transaction.lib;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Read-only hex dump: each line shows the offset, sixteen bytes in hex and the same bytes as
 * ASCII, with a dot for anything unprintable.
 */
public class HexAsciiTextPane extends JTextArea {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final int BYTES_PER_LINE = 16;

    public HexAsciiTextPane() {
        setEditable(false);
        // Keeps the current font size, falling back to 12 when there is no font, so only the face
        // changes to monospaced.
        setFont(new Font("Monospaced", Font.PLAIN, getFont() != null ? getFont().getSize() : 12));
    }

    public void setBytes(byte[] bytes) {
        setText(bytes != null ? format(bytes) : "");
        setCaretPosition(0);
    }

    static String format(byte[] bytes) {
        // Only a starting capacity; the buffer grows if the estimate is short.
        StringBuffer buf = new StringBuffer(bytes.length * 4 + bytes.length / BYTES_PER_LINE * 12);
        for (int line = 0; line < bytes.length; line += BYTES_PER_LINE) {
            // The offset is written as eight hex digits, one byte at a time from the top, e.g.
            // 0x1230 gives 00001230.
            appendHex(buf, line >>> 24);
            appendHex(buf, line >>> 16);
            appendHex(buf, line >>> 8);
            appendHex(buf, line);
            buf.append("  ");
            for (int i = 0; i < BYTES_PER_LINE; i++) {
                if (line + i < bytes.length) {
                    appendHex(buf, bytes[line + i]);
                    buf.append(' ');
                } else {
                    // A short last line is padded so its ASCII column lines up with the full lines
                    // above.
                    buf.append("   ");
                }
                // An extra space after the eighth byte splits the sixteen into two groups.
                if (i == 7) {
                    buf.append(' ');
                }
            }
            buf.append(' ');
            for (int i = 0; i < BYTES_PER_LINE && line + i < bytes.length; i++) {
                int b = bytes[line + i] & 0xff;
                buf.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
            }
            // No newline follows the last line, and an empty array yields empty text.
            if (line + BYTES_PER_LINE < bytes.length) {
                buf.append('\n');
            }
        }
        return buf.toString();
    }

    private static void appendHex(StringBuffer buf, int b) {
        // Only the low eight bits are used, so a negative byte such as -1 still prints as ff.
        buf.append(HEX[(b >> 4) & 0xf]);
        buf.append(HEX[b & 0xf]);
    }
}
