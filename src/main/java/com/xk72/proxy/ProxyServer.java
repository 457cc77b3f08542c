/*
 * Declares the contract of the component that opens remote connections and raises transaction
 * events. Listeners are registered with addListener, and each fire method passes one ProxyListener
 * stage to them with the same exceptions that stage allows. Callers are expected to fire the
 * stages in a transaction's order, from fireTransactionConnect to completion, failure or
 * cancellation.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Source of proxy events: connects to remote hosts and passes each stage of a transaction to its
 * listeners.
 */
public interface ProxyServer {
  void addListener(ProxyListener listener);

  void removeListener(ProxyListener listener);

  ProxyContext connect(String protocol, InetAddress destinationAddress, String destinationHost, int destinationPort) throws IOException;

  boolean matchesName(String host, String protocol);

  void fireTransactionConnect(ProxyEvent event);

  void fireRequestAddress(ProxyEvent event) throws ProxyException;

  void fireRequestUrl(ProxyEvent event) throws ProxyException;

  /**
   * Only ProxyAbortException can come out of this stage, which ends the transaction without an
   * error response to the client.
   */
  void fireRequestHeader(ProxyEvent event) throws ProxyAbortException;

  void fireRequestBody(ProxyEvent event);

  void fireRequest(ProxyEvent event) throws ProxyException;

  void fireResponseHeader(ProxyEvent event);

  void fireResponseBody(ProxyEvent event);

  void fireResponse(ProxyEvent event) throws ProxyException;

  void fireTransactionComplete(ProxyEvent event);

  void fireTransactionException(ProxyEvent event);

  void fireCancelTransaction(ProxyEvent event);
}
