package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the desktop: a tab added for a child window is titled with the window's title.
 */
class TabbedDesktopPane$MyJTabbedPane extends JTabbedPane {
    TabbedDesktopPane$MyJTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }

    /**
     * Tabs added by addTab or add also pass through insertTab, so they are titled here too.
     */
    public void insertTab(String title, javax.swing.Icon icon, Component component, String tip, int index) {
        // A window with no title keeps the title passed by the caller.
        if (component instanceof ChildWindow && ((ChildWindow) component).getTitle() != null) {
            title = ((ChildWindow) component).getTitle();
        }
        super.insertTab(title, icon, component, tip, index);
    }
}
