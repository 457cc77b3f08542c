/*
 * Pairs one client address with its own outbound channel to the target. It forwards packets in
 * both directions through the server's listening channel and that outbound channel, and records
 * the time of each relay so the server can close sessions that go quiet. When the server collects
 * stats, each packet is copied into a PendingDatagram and queued instead of being sent at once.
 * Static helpers convert text to and from XML entity form.
 */
package com.xk72.proxy.forwarding;

import com.xk72.lang.NestableRuntimeException;
import com.xk72.util.StringUtils;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/** UDP has no concept of sessions; this class tracks one client's traffic so that idle clients can be timed out. */
public class DatagramSession {

  private DatagramChannel channel;
  private SocketAddress clientAddress;
  private SocketAddress targetAddress;
  private DatagramForwardingProxyServer server;
  /**
   * Zero until the first relay; run calls relayToTarget right after creating a session, so it is
   * set before cleanup can see the session.
   */
  private long lastActivity;

  public DatagramSession(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress clientAddress, SocketAddress targetAddress) {
    this.server = server;
    this.channel = channel;
    this.clientAddress = clientAddress;
    this.targetAddress = targetAddress;
  }

  /**
   * Reads a target reply into the shared buffer and sends it out of the listening channel, so the
   * client sees the reply come from the port it sent to.
   */
  public final void relayToClient(ByteBuffer buffer) throws IOException {
    buffer.clear();
    channel.receive(buffer);
    buffer.flip();
    if (server.collectStats) {
      server.enqueue(new PendingDatagram(server, this.server.channel, clientAddress, buffer, false));
    } else {
      server.channel.send(buffer, clientAddress);
    }
    lastActivity = System.currentTimeMillis();
  }

  /**
   * Expects buffer to hold a client packet just received, with its position at the end; flip makes
   * exactly those bytes the ones sent.
   */
  public final void relayToTarget(ByteBuffer buffer) throws IOException {
    buffer.flip();
    if (server.collectStats) {
      server.enqueue(new PendingDatagram(server, channel, targetAddress, buffer, true));
    } else {
      // Sending from this session's own channel gives each client a distinct source port at the
      // target, which is how replies are matched back to the client.
      channel.send(buffer, targetAddress);
    }
    lastActivity = System.currentTimeMillis();
  }

  public final void close() throws IOException {
    this.channel.close();
  }

  public final long getLastActivity() {
    return lastActivity;
  }

  public final SocketAddress getClientAddress() {
    return this.clientAddress;
  }

  public DatagramSession() {
  }

  /**
   * The ampersand is replaced first; replacing it later would turn the ampersand of entities
   * already written, such as &lt;, into &amp;lt;.
   */
  public static String escapeXml(String str) {
    str = StringUtils.replaceAll(str, "&", "&amp;");
    str = StringUtils.replaceAll(str, "<", "&lt;");
    str = StringUtils.replaceAll(str, ">", "&gt;");
    str = StringUtils.replaceAll(str, "\"", "&quot;");
    str = StringUtils.replaceAll(str, "'", "&apos;");
    return str;
  }

  public static String unescapeXml(String str) {
    str = StringUtils.replaceAll(str, "&amp;", "&");
    str = StringUtils.replaceAll(str, "&lt;", "<");
    str = StringUtils.replaceAll(str, "&gt;", ">");
    str = StringUtils.replaceAll(str, "&quot;", "\"");
    str = StringUtils.replaceAll(str, "&apos;", "'");
    return str;
  }

  private static String toXml(Object object) {
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    XMLEncoder xenc = new XMLEncoder(ostream);
    xenc.writeObject(object);
    xenc.close();
    try {
      return new String(ostream.toByteArray(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new NestableRuntimeException(e);
    }
  }

  private static Object fromXml(String xmlString) {
    XMLDecoder xdec;
    try {
      xdec = new XMLDecoder(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
    } catch (UnsupportedEncodingException e) {
      throw new NestableRuntimeException(e);
    }
    return xdec.readObject();
  }
}
