/*
 * Turns proxy callbacks into Transaction nodes in a Session. Each transaction is attached to its
 * ProxyEvent under a fixed attribute key. It is created when the request URL arrives, earlier for
 * events marked as TLS test events, or on an exception, and it is added to the session model at
 * once. Later callbacks find the transaction through that attribute and do nothing when there is
 * none, copying request, body chunk, response and completion data into it. Along the way the
 * session is asked to record and drop referer links.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;

public abstract class TransactionProxyListener implements ProxyListener {

  /**
   * Attribute key that ties a ProxyEvent to its transaction across callbacks.
   */
  private static final String TRANSACTION_ATTRIBUTE = "com.xk72.charles.model.Transaction";

  private static Transaction getTransaction(ProxyEvent e) {
    return (Transaction) e.getAttribute(TransactionProxyListener.TRANSACTION_ATTRIBUTE);
  }

  public TransactionProxyListener() {
    super();
  }

  protected abstract Session getSession();

  /**
   * Creates a transaction only when none is attached yet, so the address, URL and exception
   * callbacks can all call this without making duplicates. TLS details are copied before the
   * transaction enters the model.
   */
  private void startTransaction(ProxyEvent e) {
    if (e.getAttribute(TransactionProxyListener.TRANSACTION_ATTRIBUTE) == null) {
      // create transaction
      Transaction transaction;

      transaction = new Transaction();
      TransactionEventCopier.copySslEvent(transaction, e);

      e.setAttribute(TransactionProxyListener.TRANSACTION_ATTRIBUTE, transaction);
      this.getSession().addToModel(transaction);
    }
  }

  public void transactionConnect(ProxyEvent e) {
    // do nothing
  }

  /**
   * Only events carrying the test attribute start a transaction this early; others wait for the
   * URL.
   */
  public void receivedRequestAddress(ProxyEvent e) {
    if (e.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null)
      startTransaction(e);
  }

  public void receivedRequestURL(ProxyEvent e) {
    startTransaction(e);
  }

  /**
   * Once the headers are copied, the transaction is offered to the session as a possible referer.
   */
  public void receivedRequestHeader(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.copyHttpEvent(transaction, e);
      this.getSession().addAsReferer(transaction);
    }
  }

  public void receivingRequestBody(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.appendRequestChunk(transaction, e);
    }
  }

  /**
   * After the request body is done, the session may link the transaction to a matching referer.
   */
  public void receivedRequest(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.startRequestBody(transaction, e);

      Transaction referer;
      if ((referer = this.getSession().findReferer(transaction)) != null)
        this.getSession().addToReferer(transaction, referer);
    }
  }

  /**
   * The session may drop the referer link before the tunnel details are copied.
   */
  public void receivedResponseHeader(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      this.getSession().maybeRemoveFromReferer(transaction);
      TransactionEventCopier.copyTunnelEvent(transaction, e);
    }
  }

  public void receivingResponseBody(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.appendResponseChunk(transaction, e);
    }
  }

  public void receivedResponse(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.startResponseBody(transaction, e);
    }
  }

  public void transactionComplete(ProxyEvent e) {
    Transaction transaction;

    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      TransactionEventCopier.finishTransaction(transaction, e);
      this.getSession().maybeRemoveFromReferer(transaction);
    }
  }

  /**
   * Makes sure a transaction exists even when the failure came before the URL, then finishes it
   * like a normal completion.
   */
  public void transactionException(ProxyEvent e) {
    this.startTransaction(e);
    this.transactionComplete(e);
  }

  public void cancelTransaction(ProxyEvent e) {
    Transaction transaction;

    // The attribute is removed before the node, so any later callback for this event finds no
    // transaction and skips it.
    transaction = TransactionProxyListener.getTransaction(e);
    if (transaction != null) {
      // kill the transaction
      e.removeAttribute(TransactionProxyListener.TRANSACTION_ATTRIBUTE);
      transaction.remove();
    }
  }

}
