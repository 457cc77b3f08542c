/*
 * Hex and ASCII text pane used by the hex body viewer; it stores its owner and overrides scrolling
 * into view.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;

class HexBodyViewerClosure extends HexAsciiTextPane {
    final HexBodyViewer owner;

    HexBodyViewerClosure(HexBodyViewer hexBodyViewer) {
        this.owner = hexBodyViewer;
    }

    // scroll requests are ignored
    public void scrollRectToVisible(Rectangle r) {
    }
}
