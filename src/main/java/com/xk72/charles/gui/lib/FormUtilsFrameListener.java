package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows each child window: a closed window leaves the desktop, a selected one is brought to the
 * front, and a new title renames its tab.
 */
final class FormUtilsFrameListener implements PropertyChangeListener {
    private FormUtils desktop;

    FormUtilsFrameListener(FormUtils desktop) {
        this.desktop = desktop;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // Only ChildWindow sources are expected. Any other source fails this cast.
        ChildWindow frame = (ChildWindow) e.getSource();
        String name = e.getPropertyName();
        // Only a change to true counts. Reopening or deselecting is ignored.
        if (name.equals("closed") && Boolean.TRUE.equals(e.getNewValue())) {
            desktop.removeFrame(frame);
        } else if (name.equals("selected") && Boolean.TRUE.equals(e.getNewValue())) {
            desktop.selectFrame(frame);
        } else if (name.equals("title")) {
            int index = desktop.tabbedPane.indexOfComponent(frame.getComponent());
            // A window not shown as a tab gives -1 and has no tab title to change.
            if (index != -1) {
                desktop.tabbedPane.setTitleAt(index, frame.getTitle());
            }
        }
    }
}
