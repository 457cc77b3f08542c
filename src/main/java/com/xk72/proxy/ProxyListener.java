/*
 * Declares one callback for each stage of a proxied transaction: connect, request address, URL,
 * header and body, full request, response header and body, full response, then completion, failure
 * or cancellation. The request and response stages may throw to stop the transaction.
 */
package com.xk72.proxy;

import java.util.EventListener;

/**
 * Receives the stages of each proxied transaction, in the order they occur.
 */
public interface ProxyListener extends EventListener {
  void transactionConnect(ProxyEvent event);

  void receivedRequestAddress(ProxyEvent event) throws ProxyException;

  void receivedRequestURL(ProxyEvent event) throws ProxyException;

  void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException;

  void receivingRequestBody(ProxyEvent event);

  void receivedRequest(ProxyEvent event) throws ProxyException;

  void receivedResponseHeader(ProxyEvent event);

  void receivingResponseBody(ProxyEvent event);

  void receivedResponse(ProxyEvent event) throws ProxyException;

  void transactionComplete(ProxyEvent event);

  void transactionException(ProxyEvent event);

  void cancelTransaction(ProxyEvent event);
}
