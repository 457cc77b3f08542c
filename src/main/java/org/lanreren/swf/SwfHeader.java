/*
 * Parses the fixed SWF header: the three-byte signature, version, file length, frame rectangle,
 * frame rate and frame count. The read method hands back the stream that later reads need. For a
 * compressed file that stream inflates everything after the length field, so tag reading must go
 * through the returned stream and not the raw input.
 */
package org.lanreren.swf;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.util.StreamUtil;
import com.xk72.util.ZlibInflater;
import org.lanreren.io.SwfInputStream;

public final class SwfHeader implements TagVisitor {
    private int version;
    private int fileLength;
    private Rect frameSize;
    /**
     * For example, 0x1800 is 24.0 and 0x0C80 is 12.5 frames per second.
     */
    private int frameRate;     //8.8 fixed point
    private int frameCount;
    private boolean compressed;

    public static boolean isSwfStream(InputStream in) throws IOException {
        byte[] sig = new byte[3];

        StreamUtil.readFully(in, sig);
        return hasSwfSignature(sig);
    }

    /**
     * The first byte must be 'C' for compressed or 'F' for uncompressed, followed by 'W' and 'S';
     * shorter arrays are rejected.
     */
    private static boolean hasSwfSignature(byte[] s) {
        if (s.length >= 3) {
            return ((s[0] == 'C') || (s[0] == 'F')) && (s[1] == 'W') && (s[2] == 'S');
        } else {
            return false;
        }
    }

    public final SwfInputStream read(InputStream in) throws IOException {
        byte[] sig = new byte[3];
        in.read(sig, 0, 3);
        if (!hasSwfSignature(sig)) {
            throw new IOException("Not a SWF");
        }

        compressed = sig[0] == 'C';

        SwfInputStream swfIn = new SwfInputStream(in);

        // The version and file length are read before any decompression, because they come before
        // the compressed part.
        version = swfIn.readUI8();
        fileLength = swfIn.readUI32();
        SwfInputStream headerReader = swfIn;
        // Everything after the version and file length is zlib-compressed
        if (compressed) {
            // The inflater wraps the raw input, not swfIn, so the rectangle, rate and count below
            // are read from inflated data.
            InflaterInputStream compressedStream = new InflaterInputStream(in, new ZlibInflater());
            headerReader = new SwfInputStream(compressedStream);
        }

        frameSize = new Rect();
        frameSize.read(headerReader);
        frameRate = headerReader.readUI16();
        frameCount = headerReader.readUI16();
        // The returned reader is positioned just after the frame count, ready for the first tag.
        return headerReader;
    }

    private void accept(CharlesTool tool) {
    }

    private int getHeaderSize() {
        // The sum is signature 3 + version 1 + length 4 + rectangle + rate 2 + count 2. frameSize
        // must already be set by read, and getSizeInBytes recomputes its nBits.
        return 3 + 1 + 4 + frameSize.getSizeInBytes() + 2 + 2;
    }

    public final int getVersion() {
        return version;
    }

    private void setVersion(int version) {
        this.version = version;
    }

    public final int getFileLength() {
        return fileLength;
    }

    private void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public final Rect getFrameSize() {
        return frameSize;
    }

    private void setFrameSize(Rect frameSize) {
        this.frameSize = frameSize;
    }

    private int getRawFrameRate() {
        return frameRate;
    }

    private void setRawFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public final int getFrameRate() {
        // The fraction is dropped, so 12.5 (0x0C80) returns 12.
        return frameRate >> 8;
    }

    private void setFrameRate(int rate) {
        // For example, 30 is stored as 7680 (30.0) with no fractional part.
        frameRate = rate << 8;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    private void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    private void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
