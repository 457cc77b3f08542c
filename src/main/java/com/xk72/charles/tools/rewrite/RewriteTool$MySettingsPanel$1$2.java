/*
 * Exports the selected rows of the sets table to an XML file. It first saves any open set editor
 * so that pending edits are included. It does nothing when no rows are selected or the dialog is
 * cancelled, and it forces a .xml suffix on the file name.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class RewriteTool$MySettingsPanel$1$2 extends AbstractAction {

    final ImportExportPanel panel;

    RewriteTool$MySettingsPanel$1$2(ImportExportPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // A failed editor save is only printed, and the export continues with the rows as they
        // stand.
        try {
            panel.settingsPanel.saveRightPanel();
        } catch (SettingsException ex) {
            ex.printStackTrace();
        }
        int[] rows = panel.table.getSelectedRows();
        if (rows.length>0) {
            JFileChooser fileChooser = RewriteTool.createFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int retVal = fileChooser.showSaveDialog(panel.settingsPanel);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                // Rows are collected in selection order and cast straight to RewriteSet.
                RewriteSet[] sets = new RewriteSet[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    sets[i] = (RewriteSet)panel.model.getRowAt(rows[i]);
                }
                File f = fileChooser.getSelectedFile();
                // The check is case-sensitive: "rules" becomes "rules.xml", and "rules.XML"
                // becomes "rules.XML.xml".
                if (!f.getName().endsWith(".xml")) {
                    f = new File(f.getParentFile(), f.getName()+".xml");
                }
                RewriteTool.saveSets(sets, f);
            }
        }
    }

}
