package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The selected tab becomes the desktop's selected window.
 */
final class FormUtilsTabChangeListener implements ChangeListener {
    private FormUtils desktop;

    FormUtilsTabChangeListener(FormUtils desktop) {
        this.desktop = desktop;
    }

    public final void stateChanged(ChangeEvent e) {
        // tabs are rebuilt when the layout changes; updateLayout sets the selection itself then
        if (desktop.layoutState == 2) {
            int index = desktop.tabbedPane.getSelectedIndex();
            if (index != -1) {
                // Tab order can differ from the frames list, so the tab's component is looked up
                // there. A component not in the list gives -1.
                desktop.setSelectedIndex(desktop.frames.indexOf(desktop.tabbedPane.getComponentAt(index)));
            }
        }
    }
}
