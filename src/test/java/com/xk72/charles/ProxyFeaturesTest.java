/*
 * Tests each proxy feature against one loopback HTTP server and one proxy manager, both started
 * once in the class setup and stopped after all tests. The server's reply echoes the request path
 * and the Host header it received, so a test can tell whether a feature passed the client's Host
 * through or replaced it. Tests that switch on a tool, throttling or an external proxy switch it
 * off again in a finally block, because the context and manager are static and shared. Recorded
 * traffic is read back by polling a session until the expected transactions appear.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ExternalProxySettings;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.PortForwardingTool;
import com.xk72.charles.tools.PortForwardingTool$PortForwardingConfiguration;
import com.xk72.charles.tools.PortForwardingTool$PortForwardingConfiguration$PortForwarding;
import com.xk72.charles.tools.ReverseProxiesTool;
import com.xk72.charles.tools.ReverseProxiesTool$ReverseProxiesConfiguration;
import com.xk72.charles.tools.ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SOCKS, reverse proxies, port forwarding, throttling, external proxies and access control, each
 * against a local server, through the proxy manager and tools the context builds.
 */
public class ProxyFeaturesTest {
    /**
     * Static so that the single server, context and manager built in startProxy serve every test;
     * serverPort is filled in once the server has bound its ephemeral port.
     */
    private static HttpServer server;
    private static int serverPort;
    private static CharlesContext context;
    private static ProxyManager proxyManager;
    private static Proxy proxy;

    @BeforeClass
    public static void startProxy() throws Exception {
        // createTempFile only reserves a unique name; deleting the file and making a directory
        // under that name gives a fresh, empty directory, which the configuration property then
        // points into before the context is created.
        File dir = File.createTempFile("proxytest", "");
        dir.delete();
        dir.mkdir();
        System.setProperty("charles.config", new File(dir, "config").getPath());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/redirect"))
                    exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + serverPort + "/moved");
                byte[] body = path.startsWith("/big") ? new byte[64 * 1024] : ("page " + path + " host " + exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8");
                exchange.sendResponseHeaders(path.startsWith("/redirect") ? 302 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        serverPort = server.getAddress().getPort();

        context = CharlesContext.testInstance();
        ProxyConfiguration config = context.getConfiguration().getProxyConfiguration();
        // Both ports are dynamic and read back from the manager after start. Listing serverPort as
        // a transparent HTTP port is what lets the SOCKS test find a recorded GET for its request
        // to the local server.
        config.setDynamicHTTPPort(true);
        config.setEnableSOCKSProxy(true);
        config.setDynamicSOCKSPort(true);
        config.setEnableSOCKSTransparentHTTPProxying(true);
        config.setSocksTransparentHTTPProxyPorts(new int[] { serverPort });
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
     * Copies the stream in 8 KiB reads until end of stream, so it returns only once the sender has
     * finished; an empty stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) != -1)
            out.write(buf, 0, read);
        return out.toByteArray();
    }

    private static String fetch(String url, Proxy via) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(via);
        connection.setInstanceFollowRedirects(false);
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String location = connection.getHeaderField("Location");
        return connection.getResponseCode() + " " + (location != null ? location : new String(readAll(in), "UTF-8"));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), collecting the session's
     * transactions afresh each pass. It stops once at least count are present and the last has a
     * status of at least 80; otherwise it returns whatever the final poll found.
     */
    private static List transactions(Session session, int count) throws InterruptedException {
        List list = null;
        for (int i = 0; i < 100; i++) {
            TransactionCollector collector = new TransactionCollector();
            collector.addNode(session);
            list = collector.getTransactions();
            if (list.size() >= count && ((Transaction) list.get(list.size() - 1)).getStatus() >= 80)
                break;
            Thread.sleep(50);
        }
        return list;
    }

    /**
     * Returns a number that was free when checked; the socket is closed first so the caller can
     * bind it.
     */
    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void socksPassesRequestsAndRecordsHttpOverSocks() throws Exception {
        Session session = new Session();
        // A fresh session keeps other tests' traffic out of this test's checks.
        proxyManager.setRecordingSession(session);
        Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", proxyManager.getSocksPort()));
        assertEquals("200 page /over-socks host 127.0.0.1:" + serverPort, fetch("http://127.0.0.1:" + serverPort + "/over-socks", socks));
        Transaction t = (Transaction) transactions(session, 1).get(0);
        assertEquals("GET", t.getMethod());
        assertEquals("/over-socks", t.getPath());
        assertEquals(200, t.getResponseStatus());

        // a port that is not forwarded to the HTTP proxy is relayed as it is
        ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // With a SOCKS Proxy, connect() goes through the SOCKS port, and the accept below
        // completes only once the proxy has opened its own connection to the echo port.
        Socket client = new Socket(socks);
        client.connect(new InetSocketAddress("127.0.0.1", echo.getLocalPort()));
        Socket accepted = echo.accept();
        client.getOutputStream().write("ping".getBytes("US-ASCII"));
        byte[] buf = new byte[4];
        // "ping" reaches the echo side, which answers it upper-cased, so reading "PING" back shows
        // bytes flowing both ways.
        accepted.getInputStream().read(buf);
        accepted.getOutputStream().write(new String(buf, "US-ASCII").toUpperCase().getBytes("US-ASCII"));
        client.getInputStream().read(buf);
        assertEquals("PING", new String(buf, "US-ASCII"));
        client.close();
        accepted.close();
        echo.close();
    }

    @Test
    public void reverseProxyRuleServesThePageOnItsOwnPort() throws Exception {
        ReverseProxiesTool tool = (ReverseProxiesTool) context.getTool(ReverseProxiesTool.class);
        ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy rule = new ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy();
        int port = freePort();
        rule.setSourceAddress("127.0.0.1");
        // The rule listens on a fresh local port and forwards to the origin; with rewriteRedirects
        // set, a Location pointing at the origin comes back pointing at the rule's port.
        rule.setSourcePort(new Integer(port));
        rule.setDestHost("127.0.0.1");
        rule.setDestPort(new Integer(serverPort));
        rule.setRewriteRedirects(true);
        rule.setEnabled(true);
        ((ReverseProxiesTool$ReverseProxiesConfiguration) tool.getConfiguration()).getReverseProxies().add(rule);
        tool.activate(true);
        try {
            assertEquals("200 page /reversed host 127.0.0.1:" + serverPort, fetch("http://127.0.0.1:" + port + "/reversed", Proxy.NO_PROXY));
            assertEquals("302 http://127.0.0.1:" + port + "/moved", fetch("http://127.0.0.1:" + port + "/redirect", Proxy.NO_PROXY));
        } finally {
            // Deactivated in finally so the shared tool is off again for later tests even when an
            // assertion fails.
            tool.activate(false);
        }
    }

    @Test
    public void portForwardingRulesPassTcpAndUdp() throws Exception {
        // A one-shot UDP echo whose thread answers the first datagram upper-cased and then ends;
        // the empty catch also covers receive failing when the socket is closed in the finally
        // block.
        final DatagramSocket udpEcho = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    udpEcho.receive(packet);
                    byte[] answer = new String(packet.getData(), 0, packet.getLength(), "US-ASCII").toUpperCase().getBytes("US-ASCII");
                    udpEcho.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (IOException e) {
                }
            }
        }.start();
        int tcpPort = freePort();
        // freePort checks TCP only, so udpPort is a TCP-free number used as the UDP rule's
        // listening port.
        int udpPort = freePort();
        PortForwardingTool tool = (PortForwardingTool) context.getTool(PortForwardingTool.class);
        List rules = ((PortForwardingTool$PortForwardingConfiguration) tool.getConfiguration()).getPortForwardings();
        rules.add(forwarding("TCP", tcpPort, serverPort));
        rules.add(forwarding("UDP", udpPort, udpEcho.getLocalPort()));
        tool.activate(true);
        try {
            assertEquals("200 page /forwarded host 127.0.0.1:" + tcpPort, fetch("http://127.0.0.1:" + tcpPort + "/forwarded", Proxy.NO_PROXY));

            DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            // The 5000 ms timeout makes receive throw instead of blocking for good if the
            // forwarded reply never arrives.
            client.setSoTimeout(5000);
            client.send(new DatagramPacket("echo".getBytes("US-ASCII"), 4, InetAddress.getByName("127.0.0.1"), udpPort));
            DatagramPacket answer = new DatagramPacket(new byte[100], 100);
            client.receive(answer);
            assertEquals("ECHO", new String(answer.getData(), 0, answer.getLength(), "US-ASCII"));
            client.close();
        } finally {
            tool.activate(false);
            udpEcho.close();
        }
    }

    private static PortForwardingTool$PortForwardingConfiguration$PortForwarding forwarding(String type, int sourcePort, int destPort) {
        PortForwardingTool$PortForwardingConfiguration$PortForwarding rule = new PortForwardingTool$PortForwardingConfiguration$PortForwarding();
        rule.setType(type);
        rule.setSourceAddress("127.0.0.1");
        rule.setSourcePort(new Integer(sourcePort));
        rule.setDestHost("127.0.0.1");
        rule.setDestPort(new Integer(destPort));
        rule.setEnabled(true);
        return rule;
    }

    @Test
    public void throttledDownloadTakesLonger() throws Exception {
        String url = "http://127.0.0.1:" + serverPort + "/big";
        // The first fetch is not timed, so costs that only the first request pays stay out of the
        // unthrottled baseline measured by the second.
        fetch(url, proxy);
        long start = System.currentTimeMillis();
        fetch(url, proxy);
        long unthrottled = System.currentTimeMillis() - start;

        ThrottlingConfiguration throttling = context.getConfiguration().getThrottlingConfiguration();
        throttling.setBandwidthDown(512);
        throttling.setUtilisationDown(100);
        throttling.setLatency(0);
        throttling.setSelectedHosts(false);
        proxyManager.setThrottling(true);
        try {
            start = System.currentTimeMillis();
            // The reply is "200 " plus 65,536 zero bytes, each decoding to one char in UTF-8, so
            // its length is 4 + 65,536 = 65,540.
            assertEquals(4 + 64 * 1024, fetch(url, proxy).length());
            // At 512 kbps, 65,536 bytes are 524,288 bits, about 1.02 s, so both the 800 ms floor
            // and the five-fold ratio fail if no limit was applied.
            long throttled = System.currentTimeMillis() - start;
            // 64 KB at 512 kbps takes about a second
            assertTrue(throttled + " vs " + unthrottled, throttled > 5 * unthrottled && throttled >= 800);
        } finally {
            proxyManager.setThrottling(false);
        }
    }

    @Test
    public void requestGoesThroughUpstreamProxyWithBasicAuthentication() throws Exception {
        // An HttpServer acting as the upstream proxy: it echoes the request URI it received,
        // answering 407 with a Proxy-Authenticate challenge unless Proxy-Authorization equals one
        // fixed Basic value, and 200 otherwise.
        HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
                byte[] body = ("upstream saw " + exchange.getRequestURI()).getBytes("UTF-8");
                if (!"Basic dXNlcjpzZWNyZXQ=".equals(auth)) {
                    exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
                    exchange.sendResponseHeaders(407, body.length);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                }
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        upstream.start();
        ExternalProxyConfiguration external = context.getConfiguration().getExternalProxyConfiguration();
        ExternalProxySettings settings = new ExternalProxySettings();
        settings.setActive(true);
        settings.setHost("127.0.0.1");
        settings.setPort(upstream.getAddress().getPort());
        settings.setRequiresAuthentication(true);
        settings.setUsername("user");
        settings.setPassword("secret");
        // Registered for the http scheme and enabled, and refreshExternalProxy runs after the
        // change so the manager picks up the new settings.
        external.setConfiguration("http", settings);
        external.setEnabled(true);
        proxyManager.refreshExternalProxy();
        try {
            // The upstream saw the absolute URI, so the request went through it rather than to
            // upstream.test directly, and the 200 shows the credentials were sent.
            assertEquals("200 upstream saw http://upstream.test/page", fetch("http://upstream.test/page", proxy));
        } finally {
            external.setEnabled(false);
            proxyManager.refreshExternalProxy();
            upstream.stop(0);
        }
    }

    @Test
    public void clientIsRefusedWhenThePromptAnswersDeny() throws Exception {
        InetAddress remote = InetAddress.getByAddress(new byte[] { 10, 1, 2, 3 });
        // the console answers every prompt with its default, Deny, and is not asked again
        assertFalse(proxyManager.isAddressAllowed(remote));
        assertFalse(proxyManager.isAddressAllowed(remote));
        // Loopback is still allowed after the denial, so the refusal applies to the prompted
        // address only.
        assertTrue(proxyManager.isAddressAllowed(InetAddress.getByName("127.0.0.1")));
    }
}
