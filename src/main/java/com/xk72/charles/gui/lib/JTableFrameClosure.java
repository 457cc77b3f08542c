/*
 * Action that closes its ChildWindow by calling setClosed(true); when a listener vetoes the close,
 * the exception is swallowed and the window stays open.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

class JTableFrameClosure extends AbstractAction {

    final ChildWindow frame;

    JTableFrameClosure(ChildWindow frame, String s) {
        super(s);
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent actionevent) {
        try {
            frame.setClosed(true);
        } catch (PropertyVetoException e) {
        }
    }
}
