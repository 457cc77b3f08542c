package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A custom CA from a PKCS#12 file, whose password is asked for in a dialog (run under Xvfb).
 */
public class CustomCaTest {
    private static File dir;

    @BeforeClass
    public static void startProxy() throws Exception {
        SslProxyingTest.startProxy();
        dir = new File(System.getProperty("charles.config")).getParentFile();
    }

    @AfterClass
    public static void stopProxy() {
        SslProxyingTest.stopProxy();
    }

    private static File writeCa(String name, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setEntry("ca", SslProxyingTest.makeCertificate(name, true), new KeyStore.PasswordProtection(password.toCharArray()));
        File file = new File(dir, name + ".p12");
        FileOutputStream out = new FileOutputStream(file);
        keyStore.store(out, password.toCharArray());
        out.close();
        return file;
    }

    /**
     * Answers the next password dialogs in turn on another thread: enters each password and
     * presses OK, or presses Cancel for a null password. The dialogs' texts are added to messages.
     */
    private static Thread answer(final String[] passwords, final List messages) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    JDialog previous = null;
                    for (int n = 0; n < passwords.length; n++) {
                        final String password = passwords[n];
                        JDialog found = null;
                        for (int i = 0; i < 600 && found == null; i++) {
                            Window[] windows = Window.getWindows();
                            for (int j = 0; j < windows.length; j++) {
                                if (windows[j] instanceof JDialog && windows[j] != previous && windows[j].isShowing()
                                        && find((JDialog) windows[j], JPasswordField.class, null) != null)
                                    found = (JDialog) windows[j];
                            }
                            Thread.sleep(50);
                        }
                        final JDialog dialog = found;
                        messages.add(((JTextComponent) find(dialog, JTextComponent.class, null)).getText());
                        EventQueue.invokeAndWait(new Runnable() {
                            public void run() {
                                if (password != null)
                                    ((JPasswordField) find(dialog, JPasswordField.class, null)).setText(password);
                                ((AbstractButton) find(dialog, AbstractButton.class, password != null ? "OK" : "Cancel")).doClick();
                            }
                        });
                        previous = dialog;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        return thread;
    }

    private static Component find(Container container, Class type, String text) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && !(children[i] instanceof JPasswordField && type != JPasswordField.class)
                    && (text == null || text.equals(((AbstractButton) children[i]).getText())))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void customCaSignsTheHostCertificate() throws Exception {
        File file = writeCa("Custom Test CA", "secret");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(file), "secret".toCharArray());
        CharlesContext.getInstance().getConfiguration().getProxyConfiguration().setSSLCACertificatePath(file.getPath());
        Thread answering = answer(new String[] { "secret" }, new ArrayList());
        String url = "https://localhost:" + SslProxyingTest.server.getAddress().getPort() + "/custom";
        assertEquals("200 secret page /custom", SslProxyingTest.fetch(url, keyStore.getCertificate("ca")));
        answering.join();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        File file = writeCa("Other Test CA", "right");
        List messages = new ArrayList();
        Thread answering = answer(new String[] { "wrong", null }, messages);
        assertNull(CharlesContext.getInstance().getPCKS12CertificateLoader().loadCertificates(file, "Test CA"));
        answering.join();
        assertEquals(2, messages.size());
        assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("Test CA"));
        assertTrue((String) messages.get(1), ((String) messages.get(1)).startsWith("Incorrect password"));
    }
}
