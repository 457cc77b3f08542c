/*
 * Fans each transaction stage out to its members in the order they were added. Adding and removing
 * are synchronized on the list object, and each dispatch works from a snapshot copied under that
 * lock. Because the list is itself a ProxyListener, lists can be nested.
 */
package com.xk72.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listeners that is itself a listener, passing each stage to every member in turn. A
 * server given the list as a listener reaches whatever is added to it later.
 */
public class ProxyListenerList implements ProxyListener {
  /**
   * Guarded by this object's monitor; it is read only through getListeners.
   */
  protected List listeners = new ArrayList();

  /**
   * The same listener added twice is stored twice and so receives each stage twice.
   */
  public synchronized void addListener(ProxyListener listener) {
    listeners.add(listener);
  }

  /**
   * Removes only the first matching entry, so a listener added twice stays in the list once.
   */
  public synchronized void removeProxyListener(ProxyListener listener) {
    listeners.remove(listener);
  }

  /**
   * Copies the list under the lock, so members can be added or removed while a stage is being
   * passed on, and the listener calls themselves run without holding the lock.
   */
  private synchronized ProxyListener[] getListeners() {
    return (ProxyListener[]) listeners.toArray(new ProxyListener[listeners.size()]);
  }

  public void transactionConnect(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].transactionConnect(event);
  }

  /**
   * An exception from one member stops the loop, so members after it do not see this stage; the
   * same holds for every throwing stage below.
   */
  public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedRequestAddress(event);
  }

  public void receivedRequestURL(ProxyEvent event) throws ProxyException {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedRequestURL(event);
  }

  public void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedRequestHeader(event);
  }

  public void receivingRequestBody(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivingRequestBody(event);
  }

  public void receivedRequest(ProxyEvent event) throws ProxyException {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedRequest(event);
  }

  public void receivedResponseHeader(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedResponseHeader(event);
  }

  public void receivingResponseBody(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivingResponseBody(event);
  }

  public void receivedResponse(ProxyEvent event) throws ProxyException {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].receivedResponse(event);
  }

  public void transactionComplete(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].transactionComplete(event);
  }

  public void transactionException(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].transactionException(event);
  }

  public void cancelTransaction(ProxyEvent event) {
    ProxyListener[] l = getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].cancelTransaction(event);
  }
}
