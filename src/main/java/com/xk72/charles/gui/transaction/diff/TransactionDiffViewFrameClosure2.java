/*
 * Swing action, labelled with the given string, that brings the tab showing the frame's first
 * active panel view to the front of its tabbed pane.
 */
package com.xk72.charles.gui.transaction.diff;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TransactionDiffViewFrameClosure2 extends AbstractAction {

    final TransactionDiffViewFrame frame;

    TransactionDiffViewFrameClosure2(TransactionDiffViewFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.tabbedPane.setSelectedComponent(frame.tabs.getFirstActivePanel().getView());
    }
}
