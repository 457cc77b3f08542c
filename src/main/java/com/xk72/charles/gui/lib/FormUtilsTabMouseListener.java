/*
 * Listens on the desktop's tabbed pane and, when a press or release is the platform's popup
 * trigger over a tab, opens a TabPopupMenu for that tab's window at the mouse point.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the Close / Close Others / Close All menu for the tab under the mouse.
 */
final class FormUtilsTabMouseListener extends MouseAdapter {
    private FormUtils desktop;

    FormUtilsTabMouseListener(FormUtils desktop) {
        this.desktop = desktop;
    }

    /**
     * Press and release are both checked because the popup trigger comes on press on some
     * platforms and on release on others.
     */
    public final void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public final void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int index = desktop.tabbedPane.indexAtLocation(e.getX(), e.getY());
            // A click beside the tabs gives -1 and shows nothing.
            if (index != -1) {
                ChildWindow frame = (ChildWindow) desktop.tabbedPane.getComponentAt(index);
                new TabPopupMenu(desktop, frame).show(desktop.tabbedPane, e.getX(), e.getY());
            }
        }
    }
}
