/*
 * Worker thread that starts itself when constructed and sends queued datagrams taken from its
 * server until takePacket returns null, which happens after stop or when the pool shrinks after an
 * idle wait.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.RequestHandler;

import java.io.IOException;
import java.net.Socket;

/** Worker thread that takes queued datagrams from the server and sends them. */
public final class DatagramHandler implements RequestHandler, Runnable {

  private DatagramForwardingProxyServer server;
  private Thread thread;

  public DatagramHandler(DatagramForwardingProxyServer server) {
    this.server = server;
    thread = new Thread(this, getClass().getName());
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.setDaemon(true);
    thread.start();
  }

  public final void run() {
    PendingDatagram pd;
    // A failed send is printed and skipped, so one bad packet does not end the worker.
    while ((pd = server.takePacket(this)) != null) {
      try {
        pd.send();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /** Unsupported */
  public final void handle(Socket socket) {
  }

}
