/*
 * Reruns the results dialog's search with its unchanged options and root, which refreshes the
 * table or closes the dialog when nothing matches.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchAgainListener implements ActionListener {
    private FindResultsDialog dialog;

    SearchAgainListener(FindResultsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        dialog.runSearch();
    }
}
