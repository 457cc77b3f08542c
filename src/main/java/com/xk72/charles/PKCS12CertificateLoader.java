/*
 * Loads certificate entries with private keys from a PKCS12 file, asking for its password in a
 * modal dialog and caching passwords by absolute path for the life of this object.
 * loadCertificates tries the cached or prompted password and reprompts with an incorrect-password
 * notice whenever decryption fails. It returns the entries, or null on cancellation or any
 * failure. promptPassword shows MySettingsPanel in a SettingsDialog and stores the entry through
 * cachePassword. Every access to the cache map is synchronized on the map.
 */
package com.xk72.charles;

import com.xk72.cert.CertificateEntry;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class PKCS12CertificateLoader {
    /**
     * Maps absolute path to the last password entered for that file. Entries are replaced by later
     * prompts and never removed in this class.
     */
    private transient Map passwordCache = new HashMap();

    public final Collection loadCertificates(File file, String string) {
        CertificateEntry certificateEntry;
        KeyStore keyStore;
        char[] cArray;
        // A missing file gets a warning dialog and null without any prompt.
        if (!file.exists()) {
            ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append("The certificate file doesn't exist: ").append(file).toString(), "Certificate Loader", 2);
            return null;
        }
        try {
            Object object = this.passwordCache;
            synchronized (object) {
                cArray = (char[])this.passwordCache.get(file.getAbsolutePath());
            }
            // The cache is consulted first, so a file loaded before is opened without asking
            // again.
            if (cArray == null) {
                cArray = this.promptPassword(file, string, false);
            }
            // null means the user dismissed the dialog.
            if (cArray == null) {
                return null;
            }
            // keep asking for the password while the keystore cannot be decrypted
            do {
                // An empty entry is passed to KeyStore as null rather than as an empty array, both
                // for load and for getKey.
                char[] cArray2 = cArray.length != 0 ? cArray : null;
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    keyStore = KeyStore.getInstance("PKCS12");
                    keyStore.load(fileInputStream, cArray2);
                    fileInputStream.close();
                    ArrayList arrayList = new ArrayList();
                    // An alias yields a CertificateEntry only when it has both a chain and a key.
                    // Others trigger a warning dialog each and are skipped.
                    Enumeration enumeration = keyStore.aliases();
                    while (enumeration.hasMoreElements()) {
                        String string2 = (String)enumeration.nextElement();
                        Certificate certificate = keyStore.getCertificate(string2);
                        Certificate[] certificateArray = keyStore.getCertificateChain(string2);
                        Key key = keyStore.getKey(string2, cArray2);
                        if (certificateArray == null || key == null) {
                            ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append("No appropriate certificates with keys were found in file: ").append(file).toString(), "Certificate Loader", 2);
                            continue;
                        }
                        certificateEntry = new CertificateEntry(certificate, key, certificateArray);
                        arrayList.add(certificateEntry);
                    }
                    // With no usable alias the loop is left and null is returned without
                    // reprompting, since the password itself worked.
                    if (arrayList.isEmpty()) break;
                    return arrayList;
                }
                catch (IOException iOException) {
                    // Only an IOException caused by a GeneralSecurityException or
                    // ArithmeticException is treated as a bad password and falls through to a
                    // reprompt. Any other is rethrown to the outer handler.
                    if (iOException.getCause() == null || !(iOException.getCause() instanceof GeneralSecurityException) && !(iOException.getCause() instanceof ArithmeticException)) {
                        throw iOException;
                    }
                }
                catch (UnrecoverableKeyException unrecoverableKeyException) {
                }
                // Closes the stream on the retry path. On success it was already closed right
                // after load.
                fileInputStream.close();
            } while ((cArray = this.promptPassword(file, string, true)) != null);
            return null;
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            PKCS12CertificateLoader.showLoadError(file, noSuchAlgorithmException);
            return null;
        }
        catch (CertificateException certificateException) {
            PKCS12CertificateLoader.showLoadError(file, certificateException);
            return null;
        }
        catch (IOException iOException) {
            PKCS12CertificateLoader.showLoadError(file, iOException);
            return null;
        }
        catch (KeyStoreException keyStoreException) {
            PKCS12CertificateLoader.showLoadError(file, keyStoreException);
            return null;
        }
    }

    private static void showLoadError(File file, Throwable throwable) {
        // The exception message is appended on a new line only when it is non-null.
        ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append("Failed to load certificate from file: ").append(file).append(throwable.getMessage() != null ? new StringBuffer().append("\n").append(throwable.getMessage()).toString() : "").toString(), "Certificate Loader", 2);
    }

    /**
     * bl selects the incorrect-password wording of the prompt.
     */
    private char[] promptPassword(File file, String string, boolean bl) {
        CharlesFrame charlesFrame;
        // In a headless environment the dialog is created with no owner frame.
        try {
            charlesFrame = CharlesFrame.getInstance();
            charlesFrame.bringToFront();
        }
        catch (HeadlessException headlessException) {
            charlesFrame = null;
        }
        PKCS12CertificateLoader$MySettingsPanel mySettingsPanel = new PKCS12CertificateLoader$MySettingsPanel(this, file, string, bl);
        SettingsDialog settingsDialog = new SettingsDialog(charlesFrame, mySettingsPanel);
        settingsDialog.setModal(true);
        settingsDialog.setSaveConfig(false);
        int n = settingsDialog.showAndWait();
        // Only result 2 counts as accepted. Any other result returns null and caches nothing.
        if (n == 2) {
            char[] cArray;
            // The entry is cached before being returned, so later loads of the same file skip the
            // prompt while it is still valid.
            if ((cArray = mySettingsPanel.passwordField.getPassword()) != null) {
                this.cachePassword(file, cArray);
            }
            return cArray;
        }
        return null;
    }

    /**
     * Keyed by absolute path, so different relative paths to one file share an entry.
     */
    private void cachePassword(File file, char[] cArray) {
        Map map = this.passwordCache;
        synchronized (map) {
            this.passwordCache.put(file.getAbsolutePath(), cArray);
        }
    }
}
