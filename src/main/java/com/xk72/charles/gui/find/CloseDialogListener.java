/*
 * Hides the find dialog when its button fires; it uses setVisible(false) rather than dispose, so
 * the dialog can be shown again.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {

    private FindDialog dialog;

    CloseDialogListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        dialog.setVisible(false);
    }
}
