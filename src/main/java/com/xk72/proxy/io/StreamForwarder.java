package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream to another on its own daemon thread until end of stream or an error. Waiters
 * synchronized on the forwarder are notified when it finishes.
 */
public class StreamForwarder implements Runnable {
  private InputStream in;
  private OutputStream out;
  private Thread thread;
  private volatile boolean running;
  private IOException exception;

  public StreamForwarder(InputStream in, OutputStream out) {
    this.in = in;
    this.out = out;
  }

  public synchronized void start() {
    running = true;
    thread = new Thread(this, getClass().getName());
    // A daemon thread, so a forwarder still blocked in read does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  public void stop() {
    // The loop sees this at its next check. The thread is not interrupted when stop is called from
    // the forwarder thread itself, e.g. from onRead.
    running = false;
    if (thread != null && thread != Thread.currentThread())
      thread.interrupt();
  }

  public boolean isRunning() {
    return running;
  }

  public IOException getException() {
    return exception;
  }

  public void run() {
    byte[] buffer = new byte[8192];
    int total = 0;
    try {
      int read;
      while (running && (read = in.read(buffer, 0, buffer.length)) != -1) {
        out.write(buffer, 0, read);
        // Flushed after every chunk, so the other side gets data as it arrives.
        out.flush();
        total += read;
        onRead(buffer, read, total);
      }
    } catch (IOException e) {
      // Errors that follow a stop are not recorded.
      if (running)
        exception = e;
    } finally {
      // notifyAll needs the monitor. Waiters are woken however the copy ends.
      synchronized (this) {
        running = false;
        notifyAll();
      }
    }
  }

  /**
   * Called after each chunk is copied.
   */
  protected void onRead(byte[] buffer, int readCount, int totalCount) {
  }
}
