/*
 * Serves transparent-proxy requests, whose request line carries only a path, by rebuilding an
 * absolute URL from the Host header before superclass parsing.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.SslHttpProxyHandler;

public final class TransparentRequestHandler extends SslHttpProxyHandler {

   private TransparentProxyServer server;

   public TransparentRequestHandler(TransparentProxyServer server) {
      super(server);
   }

   protected final void parseRequestUrl(ProxyEvent event, String url) throws ProxyException {
      Fields requestHeader = event.getRequestHeader();
      String host = requestHeader.getField("Host");
      super.parseRequestUrl(event, "http://" + host + url);
   }
}
