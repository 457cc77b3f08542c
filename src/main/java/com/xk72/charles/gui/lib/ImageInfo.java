/*
 * Asks ImageIO for the first reader that recognises the stream, reads the width and height of
 * image 0 from it, and records whether that succeeded; the getters return the values of the last
 * read.
 */
package com.xk72.charles.gui.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the width and height of an image from its header, without decoding the pixels.
 */
public class ImageInfo {
    private boolean valid;
    private int width;
    private int height;

    public void read(InputStream in) throws IOException {
        // Reset first, so a failed read leaves isValid false even after an earlier success, while
        // width and height keep their old values.
        valid = false;
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        if (iis == null) {
            return;
        }
        try {
            Iterator readers = ImageIO.getImageReaders(iis);
            if (readers.hasNext()) {
                ImageReader reader = (ImageReader) readers.next();
                try {
                    // Seek-forward-only and ignore-metadata, so only the header of image 0 needs
                    // reading.
                    reader.setInput(iis, true, true);
                    width = reader.getWidth(0);
                    height = reader.getHeight(0);
                    valid = true;
                } catch (IOException e) {
                    // not a readable image: stays invalid
                } finally {
                    reader.dispose();
                }
            }
        } finally {
            // Runs also when no reader matches or the reader throws, so the image stream is closed
            // on every path.
            iis.close();
        }
    }

    public boolean isValid() {
        return valid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
