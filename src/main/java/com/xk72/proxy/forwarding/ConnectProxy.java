package com.xk72.proxy.forwarding;

import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.io.StreamForwarder;
import com.xk72.proxy.server.RequestBodyRelay;
import com.xk72.proxy.server.ResponseBodyRelay;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** ConnectProxy relays all data it receives on local sockets to a specified host and port, and relays all data 
 * returned by the host back out the local socket. This is equivalent to performing an HTTP CONNECT with a 
 * pre-specified location. 
 */
public final class ConnectProxy extends SocketProxyServer {

  String host;
  int port;

  public ConnectProxy() {
    setDebugEnabled(true);
  }

  protected final RequestHandler createRequestHandler() {
    return new ConnectHandler(this, this);
  }

  private String getHost() {
    return this.host;
  }

  public final void setHost(String host) {
    this.host = host;
  }

  private int getPort() {
    return this.port;
  }

  public final void setPort(int port) {
    this.port = port;
  }

  public static Socket connect(ProxyEvent pe, Socket clientSocket, String host, int port) throws ProxyException, IOException {
    SocketProxyServer p = (SocketProxyServer) pe.getSource();
    pe.setStartTime(System.currentTimeMillis());

    // save the client info before firing events
    pe.initWithClientSocket(clientSocket);
    // Client details are set before the connect event, so listeners can read them.
    p.fireTransactionConnect(pe);
    pe.setMethod("CONNECT");
    pe.setProtocol("socket");
    pe.setHost(host);
    pe.setPort(port);
    // Listeners fired here may set the remote address or port. Those values are then kept below.
    p.fireRequestAddress(pe);
    p.fireRequestUrl(pe);
    p.fireRequestHeader(pe);
    // resolve the remote address and port unless a listener already set them
    if (pe.getRemoteAddress() == null) {
      pe.setRemoteAddress(SummaryTab.resolveHost(pe.getHost()));
    }
    // A port of 0 means no listener set one.
    if (pe.getRemotePort() == 0) {
      pe.setRemotePort(pe.getPort());
    }
    return p.connect(pe.getProtocol(), pe.getRemoteAddress(), pe.getHost(), pe.getRemotePort());
  }

  /**
   * Starts one forwarder per direction and polls both every 100 ms. The loop ends as soon as
   * either direction stops, and then both are stopped.
   */
  public static void relay(ProxyEvent pe, Socket clientSocket, Socket serverSocket) throws ProxyException, IOException {
    SocketProxyServer p = (SocketProxyServer) pe.getSource();
    OutputStream clientOut = clientSocket.getOutputStream();
    InputStream clientIn = clientSocket.getInputStream();
    OutputStream serverOut = serverSocket.getOutputStream();
    InputStream serverIn = serverSocket.getInputStream();
    // relay data between the client and the specified server, and fire the "response" event when finished
    StreamForwarder cb = new RequestBodyRelay(clientIn, serverOut, p, pe);
    StreamForwarder rb = new ResponseBodyRelay(serverIn, clientOut, p, pe);
    cb.start();
    rb.start();
    synchronized (rb) {
      synchronized (cb) {
        while (rb.isRunning() && cb.isRunning()) {
          try {
            rb.wait(100);
          } catch (InterruptedException ignored) {
          }
          try {
            cb.wait(100);
          } catch (InterruptedException ignored) {
          }
        }
      }
    }
    rb.stop();
    cb.stop();
    // fire transaction exception, if occurred
    if (rb.getException() != null) {
      pe.setException(rb.getException());
      p.fireTransactionException(pe);
      // The exception is rethrown only when no response bytes got through. Otherwise the
      // transaction still completes with its events.
      if (pe.getResponseSize() == 0) {
        throw rb.getException();
      }
    }

    // The receiving buffer is cleared before the request event and cleared again before the
    // response event.
    pe.setReceivingBuffer(null);
    pe.setReceivingBufferLength(0);

    // fire full request
    p.fireRequest(pe);
    // fire response header
    serverOut.flush();
    p.fireResponseHeader(pe);
    // set end time and fire response
    pe.setEndTime(System.currentTimeMillis());

    pe.setReceivingBuffer(null);
    pe.setReceivingBufferLength(0);

    p.fireResponse(pe);
    clientOut.flush();
    p.fireTransactionComplete(pe);
  }
}
