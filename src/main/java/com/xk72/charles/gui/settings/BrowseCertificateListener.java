/*
 * Lets the user pick one certificate file from the shared file chooser and writes the chosen path
 * into the form panel's certificatePath field.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class BrowseCertificateListener implements ActionListener {
    private ClientSSLCertificatesSettingsPanel clientSSLCertificatesSettingsPanel;
    private ClientSSLCertificateFormPanel myFormPanel;

    BrowseCertificateListener(ClientSSLCertificateFormPanel myFormPanel, ClientSSLCertificatesSettingsPanel clientSSLCertificatesSettingsPanel) {
        this.myFormPanel = myFormPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        JFileChooser fc = FileChooserFactory.getFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Choose a PKCS#12 certificate file");
        // The dialog is parented to the form panel, and only an approve result copies the path, so
        // cancelling or closing the dialog leaves the field as it was.
        int r = fc.showOpenDialog(myFormPanel);
        if (r == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            myFormPanel.certificatePath.setText(f.getPath());
        }

    }
}
