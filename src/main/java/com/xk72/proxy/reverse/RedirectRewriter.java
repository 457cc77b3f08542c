/*
 * Rewrites 3xx response headers that point at the reverse proxy's remote host so they point back
 * at the host the client first asked for. That host comes from the Host value that the request
 * handler stored as an event attribute. Nothing happens unless redirect rewriting is turned on for
 * the server.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.net.MalformedURLException;
import java.net.URL;

final class RedirectRewriter extends ProxyAdapter {
  private ReverseProxyServer server;

  RedirectRewriter(ReverseProxyServer server) {
    this.server = server;
  }

  public final void receivedResponseHeader(ProxyEvent pe) {
    if (!server.isRewriteRedirects()) {
      return;
    }

    HttpFields fields = (HttpFields) pe.getResponseHeader();
    if (fields != null) {
      int status = fields.getResponseStatus();
      // Integer division matches the whole 300 to 399 range.
      if (status / 100 == 3) {
        // URL has moved
        rewriteHeader(pe, fields, "Location");
        rewriteHeader(pe, fields, "URI");
        rewriteHeader(pe, fields, "Content-Location");
      }
    }
  }

  private void rewriteHeader(ProxyEvent pe, Fields fields, String headerName) {
    String location = fields.get(headerName);
    if (location == null) {
      return;
    }
    try {
      URL url = new URL(location);
      if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https")) {
        // ensure hosts are the same
        if (url.getHost() != null && url.getHost().equals(server.getHost())) {
          // location is for this host, so rewrite
          String originalHost = (String) pe.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
          String newLocation = url.getProtocol() + "://" + originalHost + url.getFile();
          fields.removeField(headerName);
          fields.addField(headerName, newLocation);
        }
      }
    } catch (MalformedURLException ignored) {
      // no op
    }
  }

}
