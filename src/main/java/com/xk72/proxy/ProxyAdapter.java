/*
 * Gives every ProxyListener stage an empty body, so a subclass overrides only the stages it needs.
 * getOrder returns the largest int, so the listener comes last in the order unless a subclass
 * gives it a lower value.
 */
package com.xk72.proxy;

/**
 * Listener that does nothing; subclasses override the stages they need.
 */
public abstract class ProxyAdapter implements OrderedProxyListener {
  public int getOrder() {
    return Integer.MAX_VALUE;
  }

  public void transactionConnect(ProxyEvent event) {
  }

  public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequestURL(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
  }

  public void receivingRequestBody(ProxyEvent event) {
  }

  public void receivedRequest(ProxyEvent event) throws ProxyException {
  }

  public void receivedResponseHeader(ProxyEvent event) {
  }

  public void receivingResponseBody(ProxyEvent event) {
  }

  public void receivedResponse(ProxyEvent event) throws ProxyException {
  }

  public void transactionComplete(ProxyEvent event) {
  }

  public void transactionException(ProxyEvent event) {
  }

  public void cancelTransaction(ProxyEvent event) {
  }
}
