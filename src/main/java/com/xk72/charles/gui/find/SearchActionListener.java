/*
 * Turns the find dialog's current choices into a SearchOptions, opens a FindResultsDialog that
 * searches at once, then hides the find dialog.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener {

    private CharlesFrame frame;
    private FindDialog dialog;

    SearchActionListener(FindDialog dialog, CharlesFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        int where = 0;
        SearchOptions opts = new SearchOptions();
        opts.setText(dialog.input.getText());
        opts.setCaseSensitive(dialog.caseSensitive.isSelected());
        opts.setWholeWords(dialog.wholeWords.isSelected());
        // bit flags: 1 request header, 2 request body, 4 response header, 8 response body
        where |= dialog.whereRequestHeader.isSelected() ? 1 : 0;
        where |= dialog.whereRequestBody.isSelected() ? 2 : 0;
        where |= dialog.whereResponseHeader.isSelected() ? 4 : 0;
        where |= dialog.whereResponseBody.isSelected() ? 8 : 0;
        // For example, request header and response body checked give 1 | 8 = 9.
        opts.setWhere(where);
        // scope: 1 session, 2 selection
        opts.setScope(dialog.scopeSession.isSelected() ? 1 : 2);
        // No reference is kept, because the results dialog either shows itself or disposes itself.
        new FindResultsDialog(frame, opts);
        dialog.setVisible(false);
    }
}
