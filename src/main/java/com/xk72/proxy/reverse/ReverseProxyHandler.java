package com.xk72.proxy.reverse;

import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SslHttpProxyHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseProxyHandler extends SslHttpProxyHandler {
  private static String ORIGINAL_HOST_KEY = "ReverseProxyHandler.ORIGINAL_HOST";
  private ReverseProxyServer server;

  public ReverseProxyHandler(ReverseProxyServer server) {
    super(server);
    this.server = server;
  }

  /**
   * Requests arriving without a request line get a synthetic CONNECT so the SSL handler can treat
   * them like proxied tunnels.
   */
  protected final String parseRequestLine(ProxyEvent pe) throws ProxyException {
    HttpFields fields = (HttpFields) pe.getRequestHeader();

    // if we don't have any info, return statement line as CONNECT to port 443 unless a port is set
    String firstLine = fields.getFirstLine();
    if (firstLine == null) {
      // pretend we're a proxy!
      String port = server.getPort() != -1 ? server.getPort() + "" : "443";
      firstLine = "CONNECT " + server.getHost() + ":" + port + " HTTP/1.0";
      fields.setFirstLine(firstLine);
    }

    return super.parseRequestLine(pe);
  }

  protected final void parseRequestUrl(ProxyEvent pe, String url) throws ProxyException{
    super.parseRequestUrl(pe, "http://" + server.getHost() + (server.getPort() != -1 ? (":" + server.getPort()) : "") + url);
  }

  protected final void onRequest(ProxyEvent pe) {
    // save the original host for later
    pe.setAttribute(ORIGINAL_HOST_KEY, pe.getRequestHeader().get("Host"));

    if (!server.isPreserveHost()) {
      pe.getRequestHeader().removeField("Host");
      pe.getRequestHeader().addField("Host", server.getHost() + (server.getPort() != -1 ? (":" + server.getPort()) : ""));

      String referer = pe.getRequestHeader().getField("Referer");
      if (referer == null) {
        return;
      }
      URL url;
      try {
        url = new URL(referer);
        // perhaps this is a referer for a local URL: determine this by comparing the address of the server with the address of the client
        if (url.getPort() == server.getLocalPort() || (url.getPort() == -1 && server.getLocalPort() == 80)) {
          boolean changed = false;
          InetAddress refererAddress = SummaryTab.resolveHost(url.getHost());
          InetAddress clientAddress = InetAddress.getLocalHost();
          if (refererAddress.equals(clientAddress) && pe.getClientAddress().equals(clientAddress)) {
            // both the same so replace the referer
            changed = true;
          }
          try {
            // Link-local referers are always rewritten; loopback ones only when the client is also
            // loopback.
            if (refererAddress.isLinkLocalAddress()) {
              changed = true;
            } else if (refererAddress.isLoopbackAddress() && pe.getClientAddress().isLoopbackAddress()) {
              changed = true;
            }
          } catch (NoSuchMethodError ignored) {
            // no op! not supported by this JVM
          }
          if (changed) {
            // replace referer with this hostname and preserve the rest of the URL
            String newReferer = url.getProtocol() + "://"
                    + server.getHost() + (server.getPort() != -1 ? (":" + server.getPort()) : "")
                    + url.getFile();
            pe.getRequestHeader().removeField("Referer");
            pe.getRequestHeader().addField("Referer", newReferer);
          }
        }
      } catch (MalformedURLException ignored) {
        // no op
      } catch (UnknownHostException ignored) {
        // no op
      }
    }
  }
}
