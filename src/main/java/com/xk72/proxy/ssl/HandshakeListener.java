/*
 * Stores the server certificates from a finished TLS handshake on the owning SslRemoteConnection,
 * and lets another thread block in awaitCompletion until handshakeCompleted has run. The done flag
 * and the notifyAll share this listener's monitor.
 */
package com.xk72.proxy.ssl;

import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeListener implements HandshakeCompletedListener {

  private SslRemoteConnection owner;
  private boolean handshakeDone;

  HandshakeListener(SslRemoteConnection owner) {
    this.owner = owner;
  }

  public void handshakeCompleted(HandshakeCompletedEvent aevent) {
    try {
      Certificate[] certificates = aevent.getPeerCertificates();
      // Written before the flag is raised, so a thread returning from awaitCompletion sees these
      // certificates. If the peer is unverified, the field keeps its old value.
      owner.certificates = certificates;
    } catch (SSLPeerUnverifiedException e) {
      System.err.println(e);
    }

    synchronized (this) {
      handshakeDone = true;
      this.notifyAll();
    }
  }

  public boolean awaitCompletion() {
    synchronized (this) {
      while (!handshakeDone) {
        try {
          this.wait();  
        } catch (InterruptedException e) {

        }
      }
    }

    return true;
  }
}
