/*
 * Holds a SWF bounding rectangle as four signed coordinates plus the bit width used to encode
 * them. The coordinates are read from a bit stream, and the byte size is worked out from the
 * current values. The private factories build instances from bounds, a size or an AWT rectangle.
 */
package org.lanreren.swf;

import java.awt.Rectangle;
import java.io.IOException;

import com.xk72.proxy.http.NtlmAuthToken;
import org.lanreren.io.BitInputStream;

/**
 * Coordinates are stored as min/max bounds, not origin plus size, so width and height are always
 * derived as differences.
 */
public final class Rect implements Cloneable {
    private int nBits;
    private long xMin;
    private long xMax;
    private long yMin;
    private long yMax;

    private static Rect fromAwtRectangle(Rectangle rect) {
        return fromBounds(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    private static Rect fromBounds(long xMin, long yMin, long xMax, long yMax) {
        Rect r = new Rect();
        r.xMin = xMin;
        r.xMax = xMax;
        r.yMin = yMin;
        r.yMax = yMax;

        return r;
    }

    private static Rect fromSize(long width, long height) {
        return fromBounds(0, 0, width, height);
    }

    /**
     * The fields are read in xMin, xMax, yMin, yMax order, which differs from the order toString
     * prints. Aligning to a byte both before and after keeps the caller's next read on a byte
     * boundary.
     */
    public final void read(BitInputStream in) throws IOException {
        in.alignToByte();
        nBits = in.readBits(5);
        xMin = in.readSignedBits(nBits);
        xMax = in.readSignedBits(nBits);
        yMin = in.readSignedBits(nBits);
        yMax = in.readSignedBits(nBits);
        in.alignToByte();
    }

    public final int getSizeInBytes() {
        // The field width is computed by NtlmAuthToken.bitsRequired from the largest absolute
        // coordinate, and it overwrites nBits as a side effect.
        long minimumNbits = NtlmAuthToken.bitsRequired(true, Math.max(Math.max(Math.max(Math.abs(xMin), Math.abs(xMax)), Math.abs(yMin)), Math.abs(yMax)));
        this.nBits = (int) minimumNbits;
        // The size is a 5-bit count plus four fields, rounded up to whole bytes; for example,
        // nBits 15 gives 65 bits, which is 9 bytes.
        return ((int) Math.ceil((5.0 + nBits * 4) / 8.0));
    }

    private long getXMin() {
        return xMin;
    }

    private long getXMax() {
        return xMax;
    }

    private long getYMin() {
        return yMin;
    }

    private long getYMax() {
        return yMax;
    }

    private void setXMin(long xMin) {
        this.xMin = xMin;
    }

    private void setXMax(long xMax) {
        this.xMax = xMax;
    }

    private void setYMin(long yMin) {
        this.yMin = yMin;
    }

    private void setYMax(long yMax) {
        this.yMax = yMax;
    }

    public final String toString() {
        return "(" + xMin + "," + yMin + "," + xMax + "," + yMax + ")";
    }

    public final long getWidth() {
        return xMax - xMin;
    }

    private void setWidth(long w) {
        // Moves only the max edge, so xMin stays fixed.
        xMax = xMin + w;
    }

    public final long getHeight() {
        return yMax - yMin;
    }

    private void setHeight(long h) {
        yMax = yMin + h;
    }

    /**
     * The copy is shallow. Because the class implements Cloneable, Object.clone does not throw
     * here, and the null branch is not taken.
     */
    public final Object clone() {
        Object r;
        try {
            r = super.clone();
        } catch (CloneNotSupportedException e) {
            r = null;
        }
        return r;
    }
}
