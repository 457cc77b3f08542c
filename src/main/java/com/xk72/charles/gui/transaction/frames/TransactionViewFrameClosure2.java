/*
 * When fired, this action selects the tab that holds the frame's summary panel view; the name
 * becomes its label.
 */
package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TransactionViewFrameClosure2 extends AbstractAction {
    final TransactionViewFrame frame;

    TransactionViewFrameClosure2(TransactionViewFrame frame, String name) {
        super(name);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.frame.tabbedPane.setSelectedComponent(this.frame.summaryPanel.getView());
    }
}
