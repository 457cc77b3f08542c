/*
 * Checks that the proxy decrypts HTTPS only for hosts in its SSL locations. A local HTTPS server
 * with a freshly made self-signed localhost certificate answers every path with "secret page" plus
 * that path. The proxy has SSL decryption on, localhost as its only SSL location, and a dynamic
 * HTTP port. Each test sets a recording session, fetches through the proxy with a client trusting
 * exactly one certificate, clears the recording session, then polls for the recorded transaction.
 * Trusting the proxy's CA only works if the proxy re-signed the connection; trusting the server's
 * certificate only works if the bytes were tunnelled.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.net.Location;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSL proxying through the proxy manager: hosts in the SSL locations are decrypted with a
 * certificate from the proxy's CA, other hosts are tunnelled.
 */
public class SslProxyingTest {
    /**
     * The server, its certificate, the proxy manager and the client Proxy are shared by both tests
     * and stopped in stopProxy.
     */
    static HttpsServer server;
    static X509Certificate serverCertificate;
    static ProxyManager proxyManager;
    static Proxy proxy;

    @BeforeClass
    public static void startProxy() throws Exception {
        // createTempFile, then delete and mkdir, turns a unique temporary name into a directory
        // holding both the configuration file and the proxy's CA files.
        File dir = File.createTempFile("proxytest", "");
        dir.delete();
        dir.mkdir();
        System.setProperty("charles.config", new File(dir, "config").getPath());
        System.setProperty(SSLContextFactory.CA_DIRECTORY_PROPERTY, dir.getPath());

        // The server's key and certificate go into an in-memory PKCS12 store under one password,
        // which the key manager needs again to read the key.
        KeyStore.PrivateKeyEntry entry = makeCertificate("localhost", false);
        serverCertificate = (X509Certificate) entry.getCertificate();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setEntry("server", entry, new KeyStore.PasswordProtection("pw".toCharArray()));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 binds a free port, read later through server.getAddress(); backlog 0 uses the
        // system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        // Each response body is "secret page " plus the request path, so the returned text shows
        // which request reached the server.
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("secret page " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();

        CharlesContext context = CharlesContext.testInstance();
        ProxyConfiguration config = context.getConfiguration().getProxyConfiguration();
        // With a dynamic port, the proxy's port is only known after start(), which is why the
        // Proxy is built from getHttpPort() afterwards.
        config.setDynamicHTTPPort(true);
        config.setDecryptSSL(true);
        config.getSSLLocations().getLocationPatterns().add(new DefaultLocationMatch(new Location(null, "localhost")));
        proxyManager = context.getProxyManager();
        proxyManager.start();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyManager.getHttpPort()));
    }

    @AfterClass
    public static void stopProxy() {
        proxyManager.stop();
        server.stop(0);
    }

    /**
     * Makes a self-signed RSA 2048 certificate. Issuer and subject are both CN=name, and the
     * serial is the current time in milliseconds. Validity runs from one day (86400000 ms) before
     * now to ten days after. Basic constraints are marked critical, and a non-CA certificate also
     * gets the name as a DNS subject alternative name.
     */
    static KeyStore.PrivateKeyEntry makeCertificate(String name, boolean ca) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name x500 = new X500Name("CN=" + name);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(x500, BigInteger.valueOf(now), new Date(now - 86400000L),
            new Date(now + 864000000L), x500, keyPair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca)
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, name)));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new Certificate[] { certificate });
    }

    /**
     * Fetches the URL through the proxy, trusting only the given certificate.
     */
    static String fetch(String url, Certificate trusted) throws Exception {
        // The trust store holds only the given certificate, so the handshake succeeds only if the
        // presented chain ends in it.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("trusted", trusted);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection(proxy);
        connection.setSSLSocketFactory(clientContext.getSocketFactory());
        connection.setRequestProperty("Connection", "close");
        connection.setHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String host, SSLSession session) {
                return true;
            }
        });
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
            out.write(b);
        // Returns the status code and the body, for example "200 secret page /decrypted".
        return connection.getResponseCode() + " " + out.toString("UTF-8");
    }

    /**
     * The transaction may not be complete in the session when the client gets its response. So the
     * list is rebuilt up to 100 times, 50 ms apart (about 5 seconds), until the first
     * transaction's status is at least 80. If that never happens, the last list is returned as it
     * is and the tests' assertions fail on it.
     */
    static List transactions(Session session) throws InterruptedException {
        List list = null;
        for (int i = 0; i < 100; i++) {
            TransactionCollector collector = new TransactionCollector();
            collector.addNode(session);
            list = collector.getTransactions();
            if (list.size() > 0 && ((Transaction) list.get(0)).getStatus() >= 80)
                break;
            Thread.sleep(50);
        }
        return list;
    }

    @Test
    public void httpsToSslLocationIsRecordedDecrypted() throws Exception {
        Session session = new Session();
        // Recording is on only around the fetch; setting null afterwards keeps later traffic out
        // of this session.
        proxyManager.setRecordingSession(session);
        String url = "https://localhost:" + server.getAddress().getPort() + "/decrypted";
        // The client trusts only the proxy's CA certificate, so success means the proxy ended TLS
        // with a certificate it issued.
        assertEquals("200 secret page /decrypted", fetch(url, SSLContextFactory.getCACertificate()));
        proxyManager.setRecordingSession(null);

        List list = transactions(session);
        assertEquals(1, list.size());
        Transaction t = (Transaction) list.get(0);
        // Decryption shows in the recorded transaction as an https GET with the real path and
        // body.
        assertEquals("https", t.getProtocol());
        assertEquals("GET", t.getMethod());
        assertEquals("/decrypted", t.getPath());
        assertEquals(200, t.getResponseStatus());
        assertEquals("secret page /decrypted", new String(t.getResponseBody(), "UTF-8"));
    }

    @Test
    public void hostOutsideSslLocationsIsTunnelled() throws Exception {
        Session session = new Session();
        proxyManager.setRecordingSession(session);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/tunnelled";
        // the client sees the server's own certificate
        assertEquals("200 secret page /tunnelled", fetch(url, serverCertificate));
        proxyManager.setRecordingSession(null);

        List list = transactions(session);
        assertEquals(1, list.size());
        Transaction t = (Transaction) list.get(0);
        // A tunnelled host is recorded as a single CONNECT whose notes contain the checked phrase.
        assertEquals("CONNECT", t.getMethod());
        assertTrue(t.getNotes(), t.getNotes().indexOf("not enabled for this host") != -1);
    }
}
