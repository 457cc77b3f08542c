/*
 * Header mouse listener for a MemoryJTable. Any press sets resizingColumns and the release clears
 * it, which bounds when width changes get saved; a double-click resets the saved column states.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MemoryJTableHeaderMouseListener extends MouseAdapter {

    private MemoryJTable table;

    MemoryJTableHeaderMouseListener(MemoryJTable table) {
        this.table = table;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            table.resetColumnStates();
        }
    }

    public final void mousePressed(MouseEvent e) {
        table.resizingColumns = true;
    }

    public final void mouseReleased(MouseEvent e) {
        table.resizingColumns = false;
    }
}
