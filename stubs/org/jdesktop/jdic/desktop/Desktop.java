/*
 * Stand-in for the JDIC desktop library (org.jdesktop.jdic.desktop.Desktop), which is not served by
 * a package registry. It hands on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public final class Desktop {

    private Desktop() {
    }

    public static void open(File file) throws IOException {
        java.awt.Desktop.getDesktop().open(file);
    }

    public static void browse(URL url) throws IOException {
        try {
            java.awt.Desktop.getDesktop().browse(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e.getMessage());
        }
    }
}
