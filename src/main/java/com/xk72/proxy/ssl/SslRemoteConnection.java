/*
 * Upstream connection that is plain or TLS depending on the event's protocol. Non-https events use
 * the parent's connect. https events open the raw connection and, unless it is already connected,
 * layer a client-mode SSLSocket over it. A HandshakeListener stores the peer certificates in the
 * certificates field, and awaitHandshake blocks until that handshake has completed.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.ProxyCore;
import com.xk72.proxy.http.ConnectRemoteConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SslRemoteConnection extends ConnectRemoteConnection {

  private ProxyEvent currentEvent;
  private boolean sslEnabled;
  private HandshakeListener handshakeListener;
  /**
   * Set by HandshakeListener; null until a handshake finishes with a verified peer.
   */
  Certificate[] certificates;

  public SslRemoteConnection(ProxyCore handler, ProxyEvent event) {
    super(handler);
    this.currentEvent = event;
  }

  public Certificate[] getCertificates() {
    return certificates;
  }

  /**
   * Returns true at once when no TLS handshake was started on this connection, as for plain
   * connections.
   */
  public boolean awaitHandshake() {
    if (handshakeListener != null) {
      return handshakeListener.awaitCompletion();
    } else {
      return true;
    }
  }

  private boolean isSsl() {
    return sslEnabled;
  }

  /**
   * True when the event's https-ness differs from the current mode; callers treat true as needing
   * another connection. With sslEnabled set and an "http" event, it returns true without
   * consulting the parent.
   */
  public boolean matchesEvent(ProxyEvent testEvent) {
    if (testEvent.getProtocol().equals("https") != sslEnabled) {
      return true;
    }

    return super.matchesEvent(testEvent);
  }

  public void setEvent(ProxyEvent event) {
    this.currentEvent = event;
  }

  public void connect(ProxyEvent event) throws IOException, ConnectRemoteConnection.ExternalProxyNegotiationException {
    if (!event.getProtocol().equals("https")) {
      sslEnabled = false;
      super.connect(event);
    } else {
      sslEnabled = true;
      // currentEvent is passed along with event, and they can differ after setEvent.
      openConnection(event, currentEvent);

      if (!alreadyConnected) {
        startSslHandshake(event);
      }
    }
  }

  private void startSslHandshake(ProxyEvent event) throws IOException {
    SSLContext sslContext = SSLContextFactory.createClientContext(event.getHost(), event.getPortOrDefault());
    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
    // autoClose is true, so closing the SSL socket closes rawSocket.
    SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(rawSocket, event.getHost(), event.getPortOrDefault(), true);

    handshakeListener = new HandshakeListener(this);
    sslSocket.addHandshakeCompletedListener(handshakeListener);
    sslSocket.setUseClientMode(true);
    sslSocket.startHandshake();

    // The inherited socket, writer and reader are replaced, so later traffic goes through TLS.
    socket = sslSocket;
    writer = new com.xk72.proxy.io.ChunkWriter(new BufferedOutputStream(sslSocket.getOutputStream()));
    reader = new com.xk72.proxy.io.HeaderLineReader(sslSocket.getInputStream());
  }

}
