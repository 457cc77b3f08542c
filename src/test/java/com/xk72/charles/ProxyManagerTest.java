/*
 * Starts one loopback origin and one proxy manager for the whole class and drives them through
 * HttpURLConnection, or through raw sockets where exact framing matters. The origin replies with
 * the method, path and request body, answers 404 for /missing paths, and streams /chunked bodies
 * without a length. It also records each client's source port in remotePorts, so a test can tell
 * whether connections were reused. Tests that check recording first call record to install a new
 * session, then poll it with transactions until the entries are present and finished. Settings a
 * test changes on the shared configuration are restored in a finally block.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.net.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP proxying, CONNECT tunnels and recording, through the proxy manager the context builds.
 */
public class ProxyManagerTest {
    private static HttpServer server;
    private static int serverPort;
    private static ProxyManager proxyManager;
    private static Proxy proxy;
    /**
     * Source ports in arrival order; guarded by its own monitor because the handler adds to it on
     * the server's thread while a test clears and reads it.
     */
    private static List remotePorts = new ArrayList();

    @BeforeClass
    public static void startProxy() throws Exception {
        File dir = File.createTempFile("proxytest", "");
        dir.delete();
        dir.mkdir();
        // Both the configuration location and the ssl caDirectory property point into a fresh temp
        // directory before the context is built.
        System.setProperty("charles.config", new File(dir, "config").getPath());
        System.setProperty("com.xk72.proxy.ssl.caDirectory", dir.getPath());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (remotePorts) {
                    remotePorts.add(new Integer(exchange.getRemoteAddress().getPort()));
                }
                byte[] request = readAll(exchange.getRequestBody());
                byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + new String(request, "UTF-8")).getBytes("UTF-8");
                // For /chunked a length of 0 makes HttpServer send the body chunked, and the
                // 13-byte text "GET /chunked " is written 1000 times, 13,000 bytes in all.
                boolean chunked = exchange.getRequestURI().getPath().startsWith("/chunked");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, chunked ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                for (int i = 0; i < (chunked ? 1000 : 1); i++)
                    out.write(body);
                exchange.close();
            }
        });
        server.start();
        serverPort = server.getAddress().getPort();

        CharlesContext context = CharlesContext.testInstance();
        context.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
        proxyManager = context.getProxyManager();
        proxyManager.start();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyManager.getHttpPort()));
    }

    @AfterClass
    public static void stopProxy() {
        proxyManager.stop();
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) != -1)
            out.write(buf, 0, read);
        return out.toByteArray();
    }

    /**
     * Replaces whatever session an earlier test left as the recording target and returns the new
     * one for polling.
     */
    private static Session record() {
        Session session = new Session();
        proxyManager.setRecordingSession(session);
        return session;
    }

    /**
     * A non-null post makes the request a POST with that UTF-8 body; the result is the status, a
     * space and the body, read from the error stream for 400 and above, e.g. "404 POST /missing
     * a=1&b=2".
     */
    private static String fetch(String url, String post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        if (post != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return connection.getResponseCode() + " " + new String(readAll(in), "UTF-8");
    }

    /**
     * Waits for the session to hold the given number of finished transactions.
     */
    private static List transactions(Session session, int count) throws InterruptedException {
        // Each pass builds a new collector so the list reflects the session as it is now. A list
        // is accepted only with at least count entries, every one with a status of at least 80, so
        // with count 0 an empty session passes on the first poll.
        for (int i = 0; i < 100; i++) {
            TransactionCollector collector = new TransactionCollector();
            collector.addNode(session);
            List list = collector.getTransactions();
            boolean finished = list.size() >= count;
            for (int j = 0; j < list.size(); j++)
                finished &= ((Transaction) list.get(j)).getStatus() >= 80;
            if (finished)
                return list;
            Thread.sleep(50);
        }
        // After 100 passes, about five seconds, the current list is returned finished or not, and
        // the test's own checks report any shortfall.
        TransactionCollector collector = new TransactionCollector();
        collector.addNode(session);
        return collector.getTransactions();
    }

    private static Transaction find(List transactions, String path) {
        for (int i = 0; i < transactions.size(); i++) {
            Transaction t = (Transaction) transactions.get(i);
            if (path.equals(t.getPath()))
                return t;
        }
        return null;
    }

    @Test
    public void getAndPostAreRecordedWithStatusAndBodies() throws Exception {
        Session session = record();
        // An empty request body leaves the trailing space in "GET /page ".
        assertEquals("200 GET /page ", fetch("http://127.0.0.1:" + serverPort + "/page", null));
        assertEquals("404 POST /missing a=1&b=2", fetch("http://127.0.0.1:" + serverPort + "/missing", "a=1&b=2"));

        List list = transactions(session, 2);
        assertEquals(2, list.size());
        Transaction get = find(list, "/page");
        assertEquals("GET", get.getMethod());
        assertEquals("127.0.0.1", get.getHost());
        assertEquals(200, get.getResponseStatus());
        assertEquals("GET /page ", new String(get.getResponseBody(), "UTF-8"));
        Transaction post = find(list, "/missing");
        assertEquals(404, post.getResponseStatus());
        assertEquals("a=1&b=2", new String(post.getRequestBody(), "UTF-8"));
        // 7 is the byte length of "a=1&b=2".
        assertEquals(7, post.getRequestSize());
        assertEquals("POST /missing a=1&b=2", new String(post.getResponseBody(), "UTF-8"));
        assertTrue(post.getEndTime() >= post.getStartTime() && post.getStartTime() > 0);
    }

    @Test
    public void chunkedResponseArrivesWhole() throws Exception {
        Session session = record();
        String body = fetch("http://127.0.0.1:" + serverPort + "/chunked", null);
        // The client sees "200 " plus 1000 copies of the 13-char text, 13,004 chars, while the
        // recording holds exactly the 13,000 body bytes.
        assertEquals(4 + 1000 * "GET /chunked ".length(), body.length());
        assertEquals(1000 * "GET /chunked ".length(), find(transactions(session, 1), "/chunked").getResponseBody().length);
    }

    @Test
    public void keepAliveReusesTheConnections() throws Exception {
        record();
        // Cleared under the same lock so only this test's two requests are counted.
        synchronized (remotePorts) {
            remotePorts.clear();
        }
        // Two requests go out on one client connection, each read to its Content-Length before the
        // next is sent.
        Socket socket = new Socket("127.0.0.1", proxyManager.getHttpPort());
        try {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            for (int i = 0; i < 2; i++) {
                out.write(("GET http://127.0.0.1:" + serverPort + "/keep" + i + " HTTP/1.1\r\nHost: 127.0.0.1:" + serverPort + "\r\n\r\n").getBytes("US-ASCII"));
                out.flush();
                String response = readResponse(in);
                assertTrue(response, response.startsWith("HTTP/1.1 200") && response.endsWith("GET /keep" + i + " "));
            }
        } finally {
            socket.close();
        }
        // Both requests reached the origin from the same source port, so the proxy reused one
        // upstream connection.
        assertEquals(2, remotePorts.size());
        assertEquals(remotePorts.get(0), remotePorts.get(1));
    }

    /**
     * Reads one response with a Content-Length body.
     */
    private static String readResponse(InputStream in) throws IOException {
        // Reads byte by byte up to the blank line, takes the number after the first
        // "content-length:" (matched case-insensitively, 15 chars) up to that line's CR, then
        // reads exactly that many body bytes.
        StringBuffer header = new StringBuffer();
        while (!header.toString().endsWith("\r\n\r\n"))
            header.append((char) in.read());
        String text = header.toString();
        int index = text.toLowerCase().indexOf("content-length:");
        int length = Integer.parseInt(text.substring(index + 15, text.indexOf('\r', index)).trim());
        byte[] body = new byte[length];
        for (int read = 0; read < length;)
            read += in.read(body, read, length - read);
        return text + new String(body, "UTF-8");
    }

    /**
     * An origin that answers each request on its connections with the response given for its path.
     */
    private static ServerSocket rawOrigin(final Map responses) throws IOException {
        // One thread serves connections one after another. For each request head up to its blank
        // line, it takes the path between the first two spaces (e.g. "GET /next HTTP/1.1" gives
        // /next) and writes the bytes mapped to it. It keeps reading the same connection until the
        // client closes, and an IOException, such as the one raised when the test closes the
        // socket, ends the thread.
        final ServerSocket origin = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = origin.accept();
                        InputStream in = s.getInputStream();
                        String head = "";
                        int b;
                        while ((b = in.read()) != -1) {
                            head += (char) b;
                            if (head.endsWith("\r\n\r\n")) {
                                String path = head.substring(head.indexOf(' ') + 1, head.indexOf(' ', head.indexOf(' ') + 1));
                                s.getOutputStream().write((byte[]) responses.get(path));
                                head = "";
                            }
                        }
                        s.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        return origin;
    }

    @Test
    public void headAndHttp10ResponsesKeepTheirFraming() throws Exception {
        record();
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(gzip);
        gzipOut.write("plain text".getBytes("US-ASCII"));
        gzipOut.close();
        Map responses = new HashMap();
        // The /head reply announces chunked encoding but has no body, as fits a HEAD; if the proxy
        // waited for chunks, the /next reply on the same connection would be misread.
        responses.put("/head", "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes("US-ASCII"));
        responses.put("/next", "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nnext".getBytes("US-ASCII"));
        ByteArrayOutputStream gzipResponse = new ByteArrayOutputStream();
        // The Content-Length is the compressed size, taken from the gzip buffer.
        gzipResponse.write(("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: " + gzip.size() + "\r\n\r\n").getBytes("US-ASCII"));
        gzip.writeTo(gzipResponse);
        responses.put("/gzip", gzipResponse.toByteArray());
        ServerSocket origin = rawOrigin(responses);
        String host = "127.0.0.1:" + origin.getLocalPort();
        Socket socket = new Socket("127.0.0.1", proxyManager.getHttpPort());
        socket.setSoTimeout(10000);
        try {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // The HEAD reply is read only up to its blank line, since no body follows; the /next
            // reply on the same socket must then arrive intact with its 4-byte body.
            out.write(("HEAD http://" + host + "/head HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
            String head = "";
            while (!head.endsWith("\r\n\r\n"))
                head += (char) in.read();
            assertTrue(head, head.startsWith("HTTP/1.1 200"));
            out.write(("GET http://" + host + "/next HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
            String response = readResponse(in);
            assertTrue(response, response.startsWith("HTTP/1.1 200") && response.endsWith("\r\n\r\nnext"));
        } finally {
            socket.close();
        }
        socket = new Socket("127.0.0.1", proxyManager.getHttpPort());
        socket.setSoTimeout(10000);
        try {
            // An HTTP/1.0 request without Host, read until the proxy closes; the reply must end
            // with the decompressed "plain text" and contain no "chunked".
            socket.getOutputStream().write(("GET http://" + host + "/gzip HTTP/1.0\r\n\r\n").getBytes("US-ASCII"));
            String all = new String(readAll(socket.getInputStream()), "US-ASCII");
            assertTrue(all, all.endsWith("\r\n\r\nplain text") && all.indexOf("chunked") == -1);
        } finally {
            socket.close();
            origin.close();
        }
    }

    @Test
    public void connectTunnelPassesBytesBothWays() throws Exception {
        Session session = record();
        // Serves a single connection: it upper-cases bytes up to the first newline, writes the
        // newline and closes, which lets readAll below reach end of stream.
        final ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    Socket s = echo.accept();
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    int b;
                    while ((b = in.read()) != -1 && b != '\n')
                        out.write(Character.toUpperCase((char) b));
                    out.write('\n');
                    s.close();
                } catch (IOException e) {
                }
            }
        }.start();
        Socket socket = new Socket("127.0.0.1", proxyManager.getHttpPort());
        try {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // The payload follows the CONNECT head at once, without waiting for the 200, so the
            // proxy must keep those early bytes for the tunnel.
            out.write(("CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n").getBytes("US-ASCII"));
            out.write("tunnelled bytes\n".getBytes("US-ASCII"));
            out.flush();
            String all = new String(readAll(in), "US-ASCII");
            assertEquals("HTTP/1.0 200 Connection established\r\n\r\nTUNNELLED BYTES\n", all);
        } finally {
            socket.close();
            echo.close();
        }
        Transaction connect = (Transaction) transactions(session, 1).get(0);
        assertEquals("CONNECT", connect.getMethod());
        // 16 bytes each way, "tunnelled bytes\n" out and "TUNNELLED BYTES\n" back, so the CONNECT
        // head and the 200 line are not counted.
        assertEquals(16, connect.getRequestSize());
        assertEquals(16, connect.getResponseSize());
    }

    @Test
    public void unknownHostGivesErrorPageAndRecordedException() throws Exception {
        Session session = record();
        String response = fetch("http://unknown-host.invalid/", null);
        // The .invalid name does not resolve, so the proxy answers 503 itself and records the
        // UnknownHostException on the transaction.
        assertTrue(response, response.startsWith("503 "));
        Transaction t = (Transaction) transactions(session, 1).get(0);
        assertEquals("unknown-host.invalid", t.getHost());
        assertTrue(String.valueOf(t.getException()), t.getException() instanceof java.net.UnknownHostException);
    }

    @Test
    public void nothingIsRecordedWhileRecordingIsOff() throws Exception {
        Session session = record();
        // A null session switches recording off; the earlier session is kept only to show that it
        // stays empty.
        proxyManager.setRecordingSession(null);
        assertEquals("200 GET /unrecorded ", fetch("http://127.0.0.1:" + serverPort + "/unrecorded", null));
        // The pause gives any late recording time to land before the poll.
        Thread.sleep(200);
        assertEquals(0, transactions(session, 0).size());
    }

    @Test
    public void ignoredHostIsNotRecorded() throws Exception {
        List ignored = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts().getLocationPatterns();
        ignored.add(new DefaultLocationMatch(new Location(null, "localhost")));
        try {
            Session session = record();
            assertEquals("200 GET /ignored ", fetch("http://localhost:" + serverPort + "/ignored", null));
            assertEquals("200 GET /kept ", fetch("http://127.0.0.1:" + serverPort + "/kept", null));
            List list = transactions(session, 1);
            assertEquals(1, list.size());
            assertNotNull(find(list, "/kept"));
        } finally {
            // The ignore list lives in the shared configuration, so it is emptied again even if an
            // assertion fails.
            ignored.clear();
        }
    }

    @Test
    public void maximumTransactionsKeepsTheNewest() throws Exception {
        // With a limit of 1, recording /second must push out /first; 0 is written back in finally.
        CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().setMaxTransactions(1);
        try {
            Session session = record();
            fetch("http://127.0.0.1:" + serverPort + "/first", null);
            // Waiting for /first to finish fixes the order of the two transactions in the session.
            transactions(session, 1);
            fetch("http://127.0.0.1:" + serverPort + "/second", null);
            Thread.sleep(200);
            List list = transactions(session, 1);
            assertEquals(1, list.size());
            assertNotNull(find(list, "/second"));
        } finally {
            CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().setMaxTransactions(0);
        }
    }
}
