/*
 * Forwards UDP traffic between clients and one fixed target. One selector thread reads packets on
 * the bound listening channel and, for each client address, on a dedicated outbound channel held
 * by a DatagramSession, so each target reply can be routed back to the client that caused it. With
 * stats collection on, packets are copied into PendingDatagram objects and queued for a pool of
 * DatagramHandler threads, which throttle and record them before sending; enqueue grows the pool
 * and takePacket shrinks it. Sessions idle longer than IDLE_TIMEOUT are closed by a periodic
 * cleanup in the selector loop.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.routing.RoutingConfig;
import com.xk72.proxy.routing.RoutingControl;
import com.xk72.proxy.server.ProxyCore;
import com.xk72.throttle.BandwidthLimiter;
import com.xk72.throttle.RemoteConnection;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/** Listens for UDP packets on one IP/port combination and forwards them on to another IP/port combination. */
public class DatagramForwardingProxyServer extends ProxyCore implements RoutingControl, Runnable {

  /**
   * Shared receive buffer for every read on the selector thread; 65536 bytes exceeds the largest
   * possible UDP payload, so a received datagram is never cut short.
   */
  private static final int BUFFER_SIZE = 65536;
  /**
   * Timing chain in milliseconds: idle timeout 900000 (15 min), cleanup every 450000 (7.5 min),
   * and select wakes at least every 225000 (3.75 min) to check for cleanup, so an idle session can
   * stay open for up to about 15 + 7.5 + 3.75 = 26.25 min.
   */
  private static final int IDLE_TIMEOUT = 1000 * 60 * 15;
  private static final int CLEANUP_INTERVAL = IDLE_TIMEOUT / 2;
  private static final int SELECT_TIMEOUT = CLEANUP_INTERVAL / 2;
  private static final long WAIT_TIMEOUT = 1000;
  private String targetHost;
  private int targetPort;

  DatagramChannel channel;
  private Selector selector;
  private ByteBuffer buffer;
  private Thread thread;
  /**
   * sessions and sessionsByAddress hold the same DatagramSession objects and are changed together;
   * cleanup scans the list, and the map finds a session by the client's SocketAddress.
   */
  private List sessions = new ArrayList();
  private Map sessionsByAddress = new HashMap();  // keyed by client address
  /**
   * Packets waiting for a handler; its own monitor guards it and is also used for wait and notify.
   */
  private List packetQueue = new ArrayList();
  /**
   * Number of handlers blocked in takePacket, changed only under the packetQueue lock; enqueue
   * starts a new handler only when this is zero.
   */
  private int waitingCount;
  /**
   * Guarded by its own monitor; enqueue and takePacket both lock packetQueue before handlers, an
   * order to keep so the two locks cannot deadlock.
   */
  private ArrayList handlers = new ArrayList();
  private int maxHandlers;
  private int minIdleHandlers;
  /**
   * When true, sessions queue packets for handlers, and PendingDatagram throttles and records
   * them; when false, sessions send directly from the selector thread.
   */
  boolean collectStats;
  BandwidthLimiter sendStats;
  BandwidthLimiter receiveStats;
  RemoteConnection config;
  private boolean verbose;

  public DatagramForwardingProxyServer() {
    minIdleHandlers = 1;
    maxHandlers = 100;
    sendStats = new RoutingConfig();
    receiveStats = new RoutingConfig();
  }

  public final boolean isBound() {
    return channel != null && channel.socket().isBound();
  }

  public final void bind(int localPort) throws IOException {
    bind(new InetSocketAddress(localPort));
  }

  /**
   * Opens the channel in non-blocking mode, which selector registration requires, binds it and
   * starts the selector thread; calling this again on a bound instance throws BindException.
   */
  public final void bind(SocketAddress localAddress) throws IOException {
    if (!isBound()) {
      channel = DatagramChannel.open();
      channel.configureBlocking(false);
      channel.socket().bind(localAddress);
      selector = Selector.open();
      // Registered without an attachment; run uses this to tell client packets on this channel
      // apart from target replies on session channels, which carry their session.
      channel.register(selector, SelectionKey.OP_READ);
      buffer = ByteBuffer.allocate(BUFFER_SIZE);
      thread = new Thread(this);
      thread.setPriority(Thread.NORM_PRIORITY);
      thread.setDaemon(true);
      thread.start();
    } else {
      throw new BindException("DatagramForwardingProxyServer is already bound and cannot rebind");
    }
  }

  /**
   * Each argument has the form localPort:targetHost:targetPort and starts one proxy; -debug only
   * affects proxies started by later arguments, because verbose is copied when each proxy is
   * created.
   */
  public static void main(String[] args) throws IOException {
    boolean debug = false;
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equals("-debug")) {
        debug = true;
        continue;
      }
      StringTokenizer st = new StringTokenizer(args[i], ":");
      if (st.countTokens() != 3) {
        throw new IllegalArgumentException(args[i]);
      }
      int localPort = Integer.parseInt(st.nextToken());
      String targetHost = st.nextToken();
      int targetPort = Integer.parseInt(st.nextToken());
      DatagramForwardingProxyServer proxy = new DatagramForwardingProxyServer();
      proxy.targetHost = targetHost;
      proxy.targetPort = targetPort;
      proxy.verbose = debug;
      proxy.bind(localPort);
      System.out.println("Started UDP forwarding " + localPort + " to " + targetHost + ":" + targetPort);
    }
  }

  public void run() {
    long cleanupAt = System.currentTimeMillis() + CLEANUP_INTERVAL;
    SELECT:
            while (thread != null) {
              try {
                int n;
                if ((n = selector.select(SELECT_TIMEOUT)) > 0) {
                  Set readyKeys = selector.selectedKeys();
                  for (Iterator i = readyKeys.iterator(); i.hasNext(); ) {
                    SelectionKey key = (SelectionKey)i.next();
                    // The selector never clears its selected-key set itself, so each handled key
                    // is removed here, or it would be reported again.
                    i.remove();
                    DatagramSession session;
                    // An attached session means a reply arrived on that session's target channel;
                    // no attachment means the listening channel received a client packet.
                    if ((session = (DatagramSession)key.attachment()) != null) {
                      session.relayToClient(buffer);
                    } else {
                      buffer.clear();
                      SocketAddress clientAddress = channel.receive(buffer);
                      if (this.sessionsByAddress.containsKey(clientAddress)) {
                        session = (DatagramSession)this.sessionsByAddress.get(clientAddress);
                      } else {
                        if (isVerbose()) {
                          System.out.println("New connection from " + clientAddress + " to " + targetHost + ":" + targetPort);
                        }
                        DatagramChannel targetChannel = DatagramChannel.open();
                        targetChannel.configureBlocking(false);
                        // The target host is resolved once for each new session, so a change in
                        // what targetHost resolves to reaches only new clients.
                        SocketAddress targetAddress = new InetSocketAddress(targetHost, targetPort);
                        session = new DatagramSession(this, targetChannel, clientAddress, targetAddress);
                        sessionsByAddress.put(clientAddress, session);
                        sessions.add(session);
                        // The session is attached so that a later reply on this channel is passed
                        // to its relayToClient.
                        targetChannel.register(selector, SelectionKey.OP_READ, session);
                      }
                      // buffer still holds the received packet, with its position at the end of
                      // the data; relayToTarget flips it before sending.
                      session.relayToTarget(buffer);
                    }
                  }
                }
                // cleanup
                if (!sessions.isEmpty() && System.currentTimeMillis() >= cleanupAt) {
                  cleanupSessions();
                  cleanupAt = System.currentTimeMillis() + CLEANUP_INTERVAL;
                }
              } catch (IOException e) {
                // Any I/O failure ends the loop; the trace is printed only while thread is still
                // set, so failures after stop() are not printed.
                if (thread != null) {
                  e.printStackTrace();
                }
                break SELECT;
              }
            }
  }

  private void cleanupSessions() throws IOException {
    long idleCutoff = System.currentTimeMillis() - IDLE_TIMEOUT;
    // The index steps back after each removal so the element that shifts into slot i is still
    // checked. For example, with sessions [A, B] and A idle, A is removed, i goes 0 to -1 to 0,
    // and B is tested next.
    for (int i = 0; i < sessions.size(); ++i) {
      DatagramSession session;
      if ((session = (DatagramSession)sessions.get(i)).getLastActivity() < idleCutoff) {
        session.close();
        sessions.remove(i--);
        sessionsByAddress.remove(session.getClientAddress());
      }
    }
  }

  /**
   * Called by sessions when collectStats is on. A handler is added only when none is waiting and
   * fewer than maxHandlers (100) exist; otherwise the packet stays queued until a busy handler
   * comes back.
   */
  public final void enqueue(PendingDatagram pd) {
    synchronized (packetQueue) {
      packetQueue.add(pd);
      synchronized (handlers) {
        if (waitingCount == 0) {
          if (handlers.size() < maxHandlers) {
            handlers.add(createHandler());
          } else {
            System.out.println("DatagramForwardingProxyServer ran out of handlers, waiting for one to become available.");
          }
        }
      }
      // Wakes one waiting handler; a handler created just above blocks on packetQueue until this
      // method returns, then finds the packet.
      packetQueue.notify();
    }
  }

  /**
   * Returns the next packet, or null to tell the calling handler thread to finish.
   */
  public final PendingDatagram takePacket(RequestHandler handler) {
    synchronized (packetQueue) {
      while (true) {
        // After stop(), each call hands out one remaining packet until the queue is empty, then
        // returns null to end the handler.
        if (thread == null) {
          return packetQueue.isEmpty() ? null : (PendingDatagram)packetQueue.remove(0);
        } else if (packetQueue.isEmpty()) {
          ++waitingCount;
          try {
            packetQueue.wait(WAIT_TIMEOUT);
          } catch (InterruptedException e) {
          }
          --waitingCount;
          // Still empty after the one-second wait, so the handler retires unless only
          // minIdleHandlers (1) remain. For example, three idle handlers shrink to one, and that
          // one keeps waiting.
          if (packetQueue.isEmpty()) {
            // timed out waiting
            synchronized (handlers) {
              if (this.handlers.size() > minIdleHandlers) {
                removeHandler(handler);
                return null;
              }
            }
          }
        } else {
          break;
        }
      }
      return (PendingDatagram)packetQueue.remove(0);
    }
  }

  private RequestHandler createHandler() {
    return new DatagramHandler(this);
  }

  private void removeHandler(RequestHandler handler) {
    synchronized (handlers) {
      handlers.remove(handler);
    }
  }

  /**
   * Clearing thread ends the selector loop and makes takePacket release the handlers. The
   * selector, the listening channel and every session channel are then closed, and a failure
   * closing one does not stop the rest.
   */
  public final void stop() {
    if (thread != null) {
      thread.interrupt();
      thread = null;
    }
    if (selector != null) {
      try {
        selector.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (channel != null) {
      try {
        channel.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    for (Iterator i = new ArrayList(sessions).iterator(); i.hasNext(); ) {
      try {
        ((DatagramSession)i.next()).close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public final boolean isRunning() {
    return thread != null;
  }

  private String getTargetHost() {
    return targetHost;
  }

  public final void setTargetHost(String targetHost) {
    this.targetHost = targetHost;
  }

  private int getTargetPort() {
    return targetPort;
  }

  public final void setTargetPort(int targetPort) {
    this.targetPort = targetPort;
  }

  public final boolean isEnabled() {
    return collectStats;
  }

  /**
   * Also selects the forwarding path: sessions read collectStats for every packet, so a switch
   * takes effect with the next one.
   */
  public final void setEnabled(boolean on) {
    this.collectStats = on;
    sendStats.setEnabled(on);
    receiveStats.setEnabled(on);
  }

  public final RemoteConnection getDefaultConfig() {
    return this.config;
  }

  public final void setDefaultConfig(RemoteConnection config) {
    this.config = config;
  }

  /**
   * Returns -1 until bind has opened the channel.
   */
  public final int getLocalPort() {
    return this.channel != null ? this.channel.socket().getLocalPort() : -1;
  }

  private boolean isVerbose() {
    return verbose;
  }

  private void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }
}
