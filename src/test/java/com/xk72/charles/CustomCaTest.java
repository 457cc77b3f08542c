/*
 * Tests certificates read from password-protected PKCS#12 files through the proxy that
 * SslProxyingTest starts once for the class. The cases cover a custom CA, the refusal of a wrong
 * password, and a client certificate for a server that requires one. A helper thread answers the
 * password prompts: it finds each dialog among the open windows, records its text, fills in the
 * password and clicks a button on the event thread. Each test starts that thread before the call
 * that brings up the prompt and joins it afterwards.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.net.Location;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates from PKCS#12 files, whose passwords are asked for in a dialog (run under Xvfb): a
 * custom CA, and a client certificate for a host.
 */
public class CustomCaTest {
    /**
     * The folder holding the config file; the PKCS#12 files are written there.
     */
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

    /**
     * Builds a new PKCS#12 store with one entry "ca" from makeCertificate(name, true), protects
     * the entry and the store with the same password, and writes it as name.p12.
     */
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
                    // The dialog answered last is skipped, so one that is still on screen is not
                    // answered twice.
                    JDialog previous = null;
                    for (int n = 0; n < passwords.length; n++) {
                        final String password = passwords[n];
                        JDialog found = null;
                        // Waits up to 600 × 50 ms (30 s) for a showing JDialog that contains a
                        // password field. If none appears, found stays null and the exception from
                        // using it is caught and printed, which ends the thread.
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
                        // find skips password fields unless asked for them, so this takes the
                        // first other text component, the prompt's message.
                        messages.add(((JTextComponent) find(dialog, JTextComponent.class, null)).getText());
                        // The fields are changed on the event thread, and invokeAndWait holds this
                        // loop until the click has run.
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

    /**
     * Searches depth first and returns the first match in component order. A JPasswordField is
     * also a JTextComponent, so it matches only when asked for by its own class. text is compared
     * through an AbstractButton cast, so it may be non-null only when searching for buttons.
     */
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
        // The file is read back to obtain the CA certificate that fetch is given.
        keyStore.load(new FileInputStream(file), "secret".toCharArray());
        // The proxy is pointed at the new CA file; the one answer below supplies its password when
        // the proxy asks.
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
        // The first answer, "wrong", must bring the dialog back with an error; the second answer
        // cancels it.
        Thread answering = answer(new String[] { "wrong", null }, messages);
        // After the cancel, loadCertificates returns null. "Test CA" is the label that must open
        // the first prompt's text.
        assertNull(CharlesContext.getInstance().getPCKS12CertificateLoader().loadCertificates(file, "Test CA"));
        answering.join();
        // There must have been exactly two dialogs: the prompt, then the one reporting the
        // incorrect password.
        assertEquals(2, messages.size());
        assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("Test CA"));
        assertTrue((String) messages.get(1), ((String) messages.get(1)).startsWith("Incorrect password"));
    }

    @Test
    public void clientCertificateIsOfferedToTheServer() throws Exception {
        CharlesContext context = CharlesContext.getInstance();
        // Clearing the CA path here matches the default CA certificate that fetch is given further
        // down.
        context.getConfiguration().getProxyConfiguration().setSSLCACertificatePath(null);
        KeyStore.PrivateKeyEntry client = SslProxyingTest.makeCertificate("client", false);
        KeyStore clientStore = KeyStore.getInstance("PKCS12");
        clientStore.load(null, null);
        clientStore.setEntry("client", client, new KeyStore.PasswordProtection("clientpw".toCharArray()));
        File file = new File(dir, "client.p12");
        FileOutputStream out = new FileOutputStream(file);
        clientStore.store(out, "clientpw".toCharArray());
        out.close();

        // a server that only talks to that client certificate
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setEntry("server", SslProxyingTest.makeCertificate("localhost", false), new KeyStore.PasswordProtection("pw".toCharArray()));
        // The server presents its own localhost certificate and trusts only the client's
        // certificate.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, "pw".toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("client", client.getCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                // With client authentication required, the handshake fails unless the client
                // certificate is offered.
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "client known".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();

        // The client certificate is enabled for host localhost and added to the configuration's
        // list.
        ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = new ClientSSLCertificatesConfiguration.ClientSSLCertificate();
        certificate.setLocation(new Location(null, "localhost"));
        certificate.setCertificatePath(file.getPath());
        certificate.setEnabled(true);
        context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().add(certificate);
        try {
            Thread answering = answer(new String[] { "clientpw" }, new ArrayList());
            String url = "https://localhost:" + server.getAddress().getPort() + "/";
            assertEquals("200 client known", SslProxyingTest.fetch(url, SSLContextFactory.getCACertificate()));
            answering.join();
        } finally {
            // The list is cleared and the server stopped in finally, so later tests do not offer
            // this certificate even after a failure.
            context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().clear();
            server.stop(0);
        }
    }
}
