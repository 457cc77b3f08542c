/*
 * Opens a directory-only chooser that starts at the configured save path, and on approval writes
 * the chosen directory's absolute path into the settings panel's tfPath field.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/*
* Listener for the browse button
*/
final class MirrorBrowseListener implements ActionListener {
    private MirrorTool$MirrorConfiguration mc;
    private MirrorTool$MySettingsPanel p;

    MirrorBrowseListener(MirrorTool$MySettingsPanel p, MirrorTool$MirrorConfiguration mc) {
        this.p = p;
        this.mc = mc;
    }

    public void actionPerformed(ActionEvent ae) {
        // The chooser is created fresh on each click, so it always starts at the saved
        // configuration path rather than at the last directory picked.
        JFileChooser fc = new JFileChooser(mc.getSavePath());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int rc = fc.showOpenDialog(p);

        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            p.tfPath.setText(f.getAbsolutePath());
        }
    }
}
