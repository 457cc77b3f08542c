package com.xk72.proxy.reverse;

import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.ssl.intercept.SslProxyServer;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reverse proxy that forwards every connection to one fixed host and port; transparent mode means
 * clients talk to it as if it were the origin server.
 */
public class ReverseProxyServer extends SslProxyServer {
  private String host;
  /**
   * -1 means no remote port was set, so rewritten URLs and Host headers carry no port suffix.
   */
  private int port = -1;

  private boolean rewriteRedirects;

  private boolean preserveHost;

  /**
   * Starts a number of reverse proxies, where each proxy takes three colon delimited arguments: the local port number, the host
   * name, and the remote port number, for example: 8888:www.google.com:80 8443:www.google.com:443
   *
   * @param args the local port, host name and remote port
   * @throws IOException on error
   */
  public static void main(String[] args) throws IOException {
    for (int i = 0; i < args.length; i++) {
      StringTokenizer st = new StringTokenizer(args[i], ":");
      if (st.countTokens() != 3) {
        throw new IllegalArgumentException(args[i]);
      }
      int localPort = Integer.parseInt(st.nextToken());
      String host = st.nextToken();
      int remotePort = Integer.parseInt(st.nextToken());
      // One server instance per argument, each listening on its own local port.
      ReverseProxyServer rps = new ReverseProxyServer();
      rps.setHost(host);
      rps.setPort(remotePort);
      rps.listenOnPort(localPort);
      System.out.println("Started reverse proxy from " + localPort + " to " + host + ":" + remotePort);
    }
  }

  public ReverseProxyServer() {
    // Transparent mode plus the redirect listener must be set before start, since every handler
    // reads them per request.
    setDebugEnabled(true);
    addListener(new RedirectRewriter(this));
  }

  protected final RequestHandler createRequestHandler() {
    return new ReverseProxyHandler(this);
  }

  public final String getHost() {
    return host;
  }

  public final void setHost(String host) {
    this.host = host;
  }

  public final int getPort() {
    return port;
  }

  public final void setPort(int port) {
    this.port = port;
  }

  public final boolean isPreserveHost() {
    return preserveHost;
  }

  public final void setPreserveHost(boolean preserveHost) {
    this.preserveHost = preserveHost;
  }

  public final boolean isRewriteRedirects() {
    return rewriteRedirects;
  }

  public final void setRewriteRedirects(boolean rewriteRedirects) {
    this.rewriteRedirects = rewriteRedirects;
  }
}
