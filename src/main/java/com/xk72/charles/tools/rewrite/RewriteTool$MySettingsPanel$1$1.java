/*
 * Imports rewrite sets from a file the user picks and appends each one to the sets table model.
 * Cancelling the dialog, or a file that yields no sets, adds nothing.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class RewriteTool$MySettingsPanel$1$1 extends AbstractAction {

    /**
     * Supplies the parent for the dialog and the table model that receives the rows.
     */
    final ImportExportPanel panel;

    RewriteTool$MySettingsPanel$1$1(ImportExportPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = RewriteTool.createFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int retVal = fileChooser.showOpenDialog(panel.settingsPanel);
        if (retVal == JFileChooser.APPROVE_OPTION) {
            RewriteSet[] sets = RewriteTool.loadSets(fileChooser.getSelectedFile());
            // loadSets returns null when the file could not be read
            if (sets != null) {
                for (int i = 0; i < sets.length; i++) {
                    panel.model.addRow(sets[i]);
                }
            }
        }
    }

}
