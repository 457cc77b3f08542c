/*
 * Window listener that ends the whole JVM with exit status 0 once its window has closed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnWindowClosedAdapter extends WindowAdapter {
    ExitOnWindowClosedAdapter() {
    }

    public final void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
