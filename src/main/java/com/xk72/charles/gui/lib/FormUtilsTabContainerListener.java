/*
 * When a component is added to the tabbed pane while the desktop's layout state is 2, selects it,
 * provided it is one of that pane's tabs; removals are ignored.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JTabbedPane;

/**
 * Selects the tab of a newly added window.
 */
final class FormUtilsTabContainerListener implements ContainerListener {
    private FormUtils desktop;
    private JTabbedPane tabbedPane;

    FormUtilsTabContainerListener(FormUtils desktop, JTabbedPane tabbedPane) {
        this.desktop = desktop;
        this.tabbedPane = tabbedPane;
    }

    public final void componentAdded(ContainerEvent e) {
        // Outside layout state 2 nothing is selected here, leaving the selection to whatever
        // rebuilds the tabs.
        if (desktop.layoutState == 2 && tabbedPane.indexOfComponent(e.getChild()) != -1) {
            tabbedPane.setSelectedComponent(e.getChild());
        }
    }

    public final void componentRemoved(ContainerEvent e) {
    }
}
