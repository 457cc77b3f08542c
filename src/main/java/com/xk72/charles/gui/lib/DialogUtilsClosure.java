/*
 * Action that disposes the dialog given at construction each time it is performed, whatever the
 * event.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Disposes its dialog.
 */
class DialogUtilsClosure extends AbstractAction {
    private JDialog dialog;

    DialogUtilsClosure(JDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
