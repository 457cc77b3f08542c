package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Puts the edited form value into the model: a row of -1 is added, any other row is replaced.
 */
final class RowEditChangeListener implements ChangeListener {
    private AbstractSettingsFormPanel panel;
    private int row;
    private EditableRowTableModel model;

    RowEditChangeListener(AbstractSettingsFormPanel panel, int row, EditableRowTableModel model) {
        this.panel = panel;
        this.row = row;
        this.model = model;
    }

    public final void stateChanged(ChangeEvent e) {
        if (row == -1) {
            // The new row's index is kept, so later changes from the same form replace that row
            // instead of adding more.
            row = model.addRow(panel.getValue());
        } else {
            model.setRowAt(row, panel.getValue());
        }
    }
}
