/*
 * Wraps one shared reader and writer in a Socket subclass that has no network connection of its
 * own. Its streams are those two objects, and it always reports itself connected and bound.
 * Closing it closes the writer and then the reader, once.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Presents a reader and writer as a socket, so a layered socket (such as SSL) reads the bytes the
 * reader has already buffered before those still on the wire.
 */
public class StreamSocketAdapter {
  private HeaderLineReader reader;
  private ChunkWriter writer;

  public StreamSocketAdapter(HeaderLineReader reader, ChunkWriter writer) {
    this.reader = reader;
    this.writer = writer;
  }

  public Socket getSocket() {
    // Each call makes a new socket object, but all of them share the one reader and writer, so
    // closing any of them closes both.
    return new AdaptedSocket();
  }

  private class AdaptedSocket extends Socket {
    private boolean closed;

    public InputStream getInputStream() {
      return reader;
    }

    public OutputStream getOutputStream() {
      return writer;
    }

    public boolean isConnected() {
      return true;
    }

    public boolean isBound() {
      return true;
    }

    public boolean isClosed() {
      return closed;
    }

    public InetAddress getInetAddress() {
      // There is no real peer, so both addresses are reported as loopback.
      return InetAddress.getLoopbackAddress();
    }

    public InetAddress getLocalAddress() {
      return InetAddress.getLoopbackAddress();
    }

    /**
     * closed is set first so a repeated call does nothing, and the finally closes the reader even
     * if closing the writer throws.
     */
    public synchronized void close() throws IOException {
      if (!closed) {
        closed = true;
        try {
          writer.close();
        } finally {
          reader.close();
        }
      }
    }

    /**
     * Shutting down one direction does nothing; only close ends the streams, and both shutdown
     * queries follow closed.
     */
    public void shutdownInput() {
    }

    public void shutdownOutput() {
    }

    public boolean isInputShutdown() {
      return closed;
    }

    public boolean isOutputShutdown() {
      return closed;
    }
  }
}
