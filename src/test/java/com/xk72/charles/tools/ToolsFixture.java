/*
 * Shared support for the tool tests. start() builds one context per JVM, switches its HTTP and
 * SOCKS ports to dynamic, starts it, and starts the origin server. url() builds addresses on that
 * origin, and get() sends a GET through the context's HTTP proxy and returns the status, headers
 * and body. The origin's handler copies each request into the static fields, which tests read
 * after a call to compare counts and headers. start() must run before url() or get(), since both
 * read origin and context.
 */
package com.xk72.charles.tools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Test support: the program's context with its proxy on a free port, and an origin server on
 * 127.0.0.1 that remembers the last request and answers an HTML page with caching headers and a
 * cookie.
 */
public final class ToolsFixture {
  public static CharlesContext context;
  public static HttpServer origin;
  /**
   * Written on the server's handler threads and read by test threads, hence volatile; only the
   * server named "origin" updates these four fields.
   */
  public static volatile int hits;
  public static volatile Map lastHeaders;
  public static volatile String lastQuery;
  public static volatile String lastPath;

  /** A response as the client saw it. */
  public static final class Response {
    public int status;
    public Map headers;
    public String body;

    /**
     * Compares names without regard to case and returns the first value of the first matching
     * entry, or null when none matches.
     */
    public String header(String name) {
      for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        if (name.equalsIgnoreCase((String) entry.getKey())) {
          return (String) ((List) entry.getValue()).get(0);
        }
      }
      return null;
    }
  }

  public static synchronized void start() throws IOException {
    // A second call returns at once, so several test classes can share one started context.
    if (context != null) {
      return;
    }
    File config = File.createTempFile("config", ".xml");
    // Only the unique path is kept; the file is removed so no configuration exists there, and
    // deleteOnExit clears anything written to it by the time the JVM exits.
    config.delete();
    config.deleteOnExit();
    System.setProperty("charles.config", config.getPath());
    context = CharlesContext.testInstance();
    context.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
    context.getConfiguration().getProxyConfiguration().setDynamicSOCKSPort(true);
    context.start();
    origin = server("origin");
  }

  /** A server on 127.0.0.1 that answers "hello NAME" as text/html. */
  public static HttpServer server(final String name) throws IOException {
    // Port 0 lets the system pick a free port; getAddress() later reports the one chosen.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        if (name.equals("origin")) {
          hits++;
          lastHeaders = exchange.getRequestHeaders();
          lastQuery = exchange.getRequestURI().getRawQuery();
          lastPath = exchange.getRequestURI().getPath();
        }
        byte[] body = ("<html><body>hello " + name + "</body></html>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        // Every answer carries the same cookie and both ETag and Last-Modified, whatever the
        // request asked for.
        exchange.getResponseHeaders().set("Set-Cookie", "session=1");
        exchange.getResponseHeaders().set("ETag", "\"v1\"");
        exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
        // The body is built in full first, so its length is known and sent as a fixed
        // Content-Length.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    return server;
  }

  public static String url(String path) {
    return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
  }

  /** Sends a GET through the proxy; headers are name, value pairs. */
  public static Response get(String url, String[] headers) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", context.getProxyManager().getHttpPort())));
    // Keeps the client from answering from its own cache, so each call reaches the proxy.
    c.setUseCaches(false);
    // Headers come as name, value pairs; null means none, and an odd-length array would fail on
    // the missing value.
    for (int i = 0; headers != null && i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    Response response = new Response();
    response.status = c.getResponseCode();
    response.headers = c.getHeaderFields();
    // For statuses of 400 and above the body is on the error stream, which may be null, and the
    // body is then left empty.
    InputStream in = response.status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      in.close();
    }
    response.body = out.toString("UTF-8");
    return response;
  }
}
