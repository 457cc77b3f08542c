/*
 * Groups the state of one endpoint connection: the socket in use, the raw remote connection, its
 * streams, and the header reader and chunk writer used for traffic. Subclasses fill these
 * protected fields when they connect; isConnected checks the socket, and close drops all the
 * references before closing the sockets.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connection to a remote endpoint: the socket spoken through (possibly SSL), the raw
 * connection beneath it, and the reader and writer used for headers and bodies.
 */
public class ProxyHandler {
  protected Socket socket;
  protected ProxyContext remoteSocket;
  protected InputStream remoteIn;
  protected OutputStream remoteOut;
  protected HeaderLineReader reader;
  protected ChunkWriter writer;

  public ProxyHandler() {
  }

  public ProxyHandler(Socket socket, HeaderLineReader reader, ChunkWriter writer) {
    this.socket = socket;
    this.reader = reader;
    this.writer = writer;
  }

  public ProxyHandler(Socket socket, ProxyContext remoteSocket, HeaderLineReader reader, ChunkWriter writer) throws IOException {
    this(socket, reader, writer);
    this.remoteSocket = remoteSocket;
    // The raw streams are taken only when a remote connection is given; otherwise remoteIn and
    // remoteOut stay null.
    if (remoteSocket != null) {
      this.remoteIn = remoteSocket.getInputStream();
      this.remoteOut = remoteSocket.getOutputStream();
    }
  }

  public Socket getSocket() {
    return socket;
  }

  public InputStream getInputStream() {
    return reader;
  }

  public OutputStream getOutputStream() {
    return writer;
  }

  public boolean isConnected() {
    return socket != null && !socket.isClosed();
  }

  /**
   * Called before each request sent on the connection.
   */
  public void prepareForRequest() {
  }

  public void disconnect() throws IOException {
    close();
  }

  /**
   * Fields are cleared before closing, so isConnected turns false at once and a second call finds
   * nothing to close. The raw connection is closed in the finally block even if closing the outer
   * socket fails, and is skipped when it is the same object as the socket.
   */
  public void close() throws IOException {
    Socket s = socket;
    ProxyContext raw = remoteSocket;
    socket = null;
    remoteSocket = null;
    remoteIn = null;
    remoteOut = null;
    try {
      if (s != null)
        s.close();
    } finally {
      if (raw != null && raw != s)
        raw.close();
    }
  }
}
