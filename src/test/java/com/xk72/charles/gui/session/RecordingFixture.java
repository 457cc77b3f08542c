/*
 * Starts one shared program context with its proxy running, and a small local HTTP server for
 * tests to call through that proxy. start runs once, so every test class uses the same context,
 * server and header list. record sends a request through the proxy into a given session, then
 * polls that session until the finished transaction shows up. flushEvents lets the Swing event
 * thread catch up before views are checked.
 */
package com.xk72.charles.gui.session;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Test support: the program's context with its proxy on a free port, recording into a session,
 * and a server on 127.0.0.1 that answers "body of PATH" and remembers each request's X-Test header.
 */
public final class RecordingFixture {
  public static CharlesContext context;
  public static HttpServer server;
  /**
   * Synchronized because the server's handler threads add to it while tests read and clear it.
   */
  public static final List receivedHeaders = Collections.synchronizedList(new ArrayList());

  public static synchronized void start() throws IOException {
    // Later calls find the context already built and return, so each test class can call start
    // without starting a second program.
    if (context != null) {
      return;
    }
    // A unique temporary name is made and the file deleted, so the program is pointed at a path
    // where no configuration file exists yet.
    File config = File.createTempFile("config", ".xml");
    config.delete();
    config.deleteOnExit();
    System.setProperty("charles.config", config.getPath());
    context = CharlesContext.testInstance();
    context.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
    context.getConfiguration().getProxyConfiguration().setDynamicSOCKSPort(true);
    context.getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(1);
    context.start();

    // Port 0 lets the system choose a free port; url reads the chosen port back from the server
    // address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // String.valueOf turns a request without the header into the text "null", so the list gets
        // one entry for every request.
        receivedHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
        byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        // The path is echoed in an X-Path header, so two responses differ in one header line as
        // well as in the body.
        exchange.getResponseHeaders().set("X-Path", exchange.getRequestURI().getPath());
        // The exact body length is sent first, so the response has a fixed Content-Length.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
  }

  public static String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /**
   * Sends a GET through the proxy while it records into the session and returns the finished
   * transaction.
   */
  public static Transaction record(Session session, String path) throws Exception {
    // Switching the recording session first makes the proxy record this request into the caller's
    // session.
    context.getProxyManager().setRecordingSession(session);
    HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection(
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", context.getProxyManager().getHttpPort())));
    c.setRequestProperty("X-Test", "sent");
    // The body is read to the end, so the exchange has finished on the client side before the
    // session is searched.
    InputStream in = c.getInputStream();
    while (in.read() != -1) {
    }
    in.close();
    // Recording ends on the proxy's own threads, so the session is rescanned every 50 ms for up to
    // 10 seconds, looking for this path with status 80.
    long until = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < until) {
      TransactionCollector collector = new TransactionCollector();
      collector.addNode(session);
      List transactions = collector.getTransactions();
      for (int i = 0; i < transactions.size(); i++) {
        Transaction t = (Transaction) transactions.get(i);
        if (path.equals(t.getPath()) && t.getStatus() == 80) {
          flushEvents();
          return t;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no transaction recorded for " + path);
  }

  /**
   * Lets the event thread run what the model events queued.
   */
  public static void flushEvents() throws Exception {
    // Three empty rounds on the event thread; each round waits for everything queued before it, so
    // events queued by earlier queued work also get to run.
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
    }
  }
}
