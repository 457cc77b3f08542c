/*
 * A socket proxy server whose request handlers are SslHttpProxyHandler instances built around this
 * server, which also acts as their certificate source through a secure flag and a certificate
 * collection set from outside.
 */
package com.xk72.proxy.ssl.intercept;

import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.CertificateSource;
import com.xk72.proxy.ssl.SslHttpProxyHandler;

import java.util.Collection;

public class SslProxyServer extends SocketProxyServer implements CertificateSource {

   private boolean secure;

   private Collection certificates;

   protected RequestHandler createRequestHandler() {
      return new SslHttpProxyHandler(this);
   }

   /**
    * Reports the flag given to setSecure, not whether setCertificates was called.
    */
   public final boolean hasCertificates() {
      return secure;
   }

   public final void setSecure(boolean secure) {
      this.secure = secure;
   }

   public final Collection getCertificates() {
      return certificates;
   }

   public final void setCertificates(Collection certificates) {
      this.certificates = certificates;
   }
}
