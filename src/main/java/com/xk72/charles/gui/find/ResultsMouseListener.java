/*
 * On a double-click over a result row, fetches that row's SearchHit through the model's column -1.
 * It then brings the main frame and the searched session frame forward and asks the session frame
 * to select that hit.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResultsMouseListener extends MouseAdapter {
    
    private CharlesFrame frame;
    private FindResultsDialog dialog;

    ResultsMouseListener(FindResultsDialog dialog, CharlesFrame frame) {
        super();
        this.dialog = dialog;
        this.frame = frame;
    }

    public final void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() == 2) {
            int row = dialog.table.rowAtPoint(mouseEvent.getPoint());
            // A double-click below the last row gives -1 and is ignored.
            if (row == -1) {
                return;
            }
            SearchHit hit = (SearchHit) dialog.table.getModel().getValueAt(row, -1);
            if (hit == null) {
                return;
            }
            frame.setVisible(true);
            frame.bringToFront(dialog.sessionFrame);
            dialog.sessionFrame.select(hit);
        }
    }
}
