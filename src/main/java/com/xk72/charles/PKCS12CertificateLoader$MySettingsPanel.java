/*
 * Settings panel that asks for a certificate file's password. Its prompt is built from an optional
 * incorrect-password line, a caller-supplied message and the file name. The loader reads
 * passwordField directly after the dialog closes, and save always returns true because nothing is
 * written to configuration.
 */
package com.xk72.charles;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.io.File;

import javax.swing.JPasswordField;

final class PKCS12CertificateLoader$MySettingsPanel
extends SettingsPanel {
    /**
     * Read by PKCS12CertificateLoader.promptPassword once the dialog reports acceptance.
     */
    JPasswordField passwordField;
    final PKCS12CertificateLoader loader;

    PKCS12CertificateLoader$MySettingsPanel(PKCS12CertificateLoader pKCS12CertificateLoader, File file, String string, boolean bl) {
        super("Client SSL Certificate Password");
        this.loader = pKCS12CertificateLoader;
        this.setLayout(FormUtils.createWideLayout());
        // bl true prefixes the retry warning. For example, file cert.p12 with message M yields
        // "Incorrect password...", then M, then the request naming cert.p12.
        this.add(FormUtils.createWrappedTextArea(new StringBuffer().append(bl ? "Incorrect password. Please try again.\n\n" : "").append(string).append("\nPlease enter the password for your certificate: ").append(file.getName()).toString()));
        this.passwordField = new JPasswordField();
        this.add(this.passwordField);
    }

    @Override
    public final boolean save() {
        return true;
    }
}
