/*
 * Selects the tab of the frame's first active panel. The panel is looked up each time the action
 * fires, so it follows whichever panel is active at that moment.
 */
package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TransactionViewFrameClosure3 extends AbstractAction {
    final TransactionViewFrame frame;

    TransactionViewFrameClosure3(TransactionViewFrame frame, String name) {
        super(name);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.frame.tabbedPane.setSelectedComponent(this.frame.tabs.getFirstActivePanel().getView());
    }
}
