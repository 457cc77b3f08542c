/*
 * Lets the user pick a PKCS#12 file for the SSL panel and accepts it only after a trial load. The
 * file goes through the context's PKCS#12 loader, and the path is written to certificatePath only
 * when the loader returns non-null.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class SslCertificateBrowseListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$SSLPanel sslPanel;

    SslCertificateBrowseListener(ProxySettingsPanel$SSLPanel sslPanel, ProxySettingsPanel firefoxConfig) {
        this.sslPanel = sslPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        JFileChooser fc = FileChooserFactory.getFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Choose a PKCS#12 certificate file");
        final int r = fc.showOpenDialog(sslPanel);
        if (r == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // test it
            if (sslPanel.ctx.getPCKS12CertificateLoader().loadCertificates(f, "SSL CA Certificate for Charles SSL Proxying") != null) {
                sslPanel.certificatePath.setText(f.getPath());
            }
        }
    }
}
