/*
 * Wraps the connection's streams so every read counts against the route's response state and every
 * write against its request state, through the two limiters. A write sets a flag that makes the
 * next read with data wait once for latency before its rate throttling. With no config, bytes pass
 * straight through with no limiter calls and no chunking.
 */
package com.xk72.throttle;

import com.xk72.proxy.ProxyContext;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A connection to a remote host whose reads and writes pass through bandwidth limiters. Reads
 * are the response direction, writes the request direction; the first read after a write waits
 * for the route's latency.
 */
public class ThrottledConnection extends ProxyContext {
  private final BandwidthLimiter readLimiter;
  private final BandwidthLimiter writeLimiter;
  private final RemoteConnection config;
  private InputStream in;
  private OutputStream out;
  private volatile boolean awaitingResponse = true;

  public ThrottledConnection(InetAddress address, String host, int port, BandwidthLimiter readLimiter, BandwidthLimiter writeLimiter,
      RemoteConnection config) throws IOException {
    // A null address makes the host name be resolved here, which can throw UnknownHostException,
    // an IOException.
    super(address != null ? address : InetAddress.getByName(host), port);
    this.readLimiter = readLimiter;
    this.writeLimiter = writeLimiter;
    this.config = config;
  }

  /**
   * Only a PacketThrottle caps the piece size; e.g. MTU 1500 and len 4000 gives 1500, while MTU 0
   * or a len at most the MTU gives len.
   */
  private static int chunkSize(BandwidthLimiter limiter, TransferState state, int len) {
    if (limiter instanceof PacketThrottle) {
      int mtu = ((PacketThrottle) limiter).getChunkSize(state);
      if (mtu > 0 && mtu < len)
        return mtu;
    }
    return len;
  }

  public synchronized InputStream getInputStream() throws IOException {
    if (in == null) {
      in = new FilterInputStream(super.getInputStream()) {
        public int read() throws IOException {
          byte[] b = new byte[1];
          int read = read(b, 0, 1);
          return read == -1 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
          TransferState state = config != null ? config.getResponseState() : null;
          // Inside this subclass, in is FilterInputStream's wrapped stream, not the outer field,
          // so this does not recurse; at most one chunk is read, so callers must loop.
          int read = in.read(b, off, chunkSize(readLimiter, state, len));
          if (read > 0 && config != null) {
            if (awaitingResponse) {
              awaitingResponse = false;
              readLimiter.delay(state);
            }
            // Throttling happens after the bytes arrive, pacing how fast the reader receives them.
            readLimiter.throttle(read, state);
            readLimiter.recordTransfer(read, System.currentTimeMillis(), state);
          }
          return read;
        }
      };
    }
    return in;
  }

  public synchronized OutputStream getOutputStream() throws IOException {
    if (out == null) {
      out = new FilterOutputStream(super.getOutputStream()) {
        public void write(int b) throws IOException {
          write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
          TransferState state = config != null ? config.getRequestState() : null;
          awaitingResponse = true;
          while (len > 0) {
            // Each chunk is throttled before it goes out; 4000 bytes at MTU 1500 go as 1500, 1500
            // and 1000, and out here is the wrapped stream.
            int n = chunkSize(writeLimiter, state, len);
            if (config != null)
              writeLimiter.throttle(n, state);
            out.write(b, off, n);
            if (config != null)
              writeLimiter.recordTransfer(n, System.currentTimeMillis(), state);
            off += n;
            len -= n;
          }
        }
      };
    }
    return out;
  }
}
