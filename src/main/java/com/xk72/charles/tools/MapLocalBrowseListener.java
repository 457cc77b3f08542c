/*
 * When the browse button is pressed, opens a file chooser that accepts either files or
 * directories. On approval it writes the chosen path into the form panel's localPath field;
 * cancelling leaves the field unchanged.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/*
* Listener for the browse button
*/
final class MapLocalBrowseListener implements ActionListener {
    private MapLocalTool$MapLocalFormPanel p;

    MapLocalBrowseListener(MapLocalTool$MapLocalFormPanel p) {
        this.p = p;
    }

    public void actionPerformed(ActionEvent ae) {
        // The chooser comes from FileChooserFactory; its mode, title and button text are set here
        // before each use.
        JFileChooser fc = FileChooserFactory.getFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setDialogTitle("Select a file or directory for the root of the mapping");
        fc.setApproveButtonText("Select");
        int rc = fc.showOpenDialog(p);

        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            p.localPath.setText(f.getPath());
        }
    }
}
