package com.xk72.proxy.http;

import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.proxy.AbstractEndpointHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.server.ProxyCore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The remote side of a CONNECT tunnel: a raw connection to host:port, made directly, through
 * SOCKS, or through an external HTTPS proxy that is asked to CONNECT in turn.
 */
public class ConnectRemoteConnection extends AbstractEndpointHandler {
  protected ProxyCore routing;
  /**
   * The connection as opened, before any SSL is layered on it.
   */
  protected java.net.Socket rawSocket;
  /**
   * Set by openConnection when the connection was already open for the same host and port.
   */
  protected boolean alreadyConnected;
  private String host;
  private int hostPort;

  public ConnectRemoteConnection(ProxyCore routing) {
    this.routing = routing;
  }

  public void connect(ProxyEvent event) throws IOException, ExternalProxyNegotiationException {
    openConnection(event, event);
    // The raw socket itself is spoken through; no SSL is layered on it here.
    socket = rawSocket;
    reader = new HeaderLineReader(remoteIn);
    writer = new ChunkWriter(new BufferedOutputStream(remoteOut));
  }

  /**
   * Opens the raw connection to the event's host and port, unless it is already open to them.
   * The remote address and ports are recorded on both events.
   */
  protected void openConnection(ProxyEvent event, ProxyEvent connectEvent) throws IOException, ExternalProxyNegotiationException {
    String targetHost = event.getHost();
    int targetPort = event.getPortOrDefault();
    // Reuse only an open connection to the same host, ignoring case, and the same port. The
    // event's host must be non-null here because equalsIgnoreCase is called on it.
    alreadyConnected = rawSocket != null && !rawSocket.isClosed() && targetHost.equalsIgnoreCase(host) && targetPort == hostPort;
    if (alreadyConnected)
      return;
    // A connection to a different target is closed first, which also clears rawSocket.
    if (rawSocket != null)
      close();

    // The external proxy is used only when the event does not already name a remote address.
    if (event.getRemoteAddress() == null && routing.matchesName(targetHost, "https")) {
      // ask the external proxy to open the tunnel
      address = null;
      // The real remote address and port are unknown through an external proxy. Null and 0 leave
      // the event's own values untouched in handleConnected.
      port = 0;
      remoteSocket = routing.connectViaExternalProxy("https", targetHost, targetPort);
      remoteIn = remoteSocket.getInputStream();
      remoteOut = remoteSocket.getOutputStream();
      negotiateExternalProxy(targetHost, targetPort);
    } else {
      address = event.getRemoteAddress();
      // A remote port already on the event wins; 0 means use the target port.
      port = event.getRemotePort() != 0 ? event.getRemotePort() : targetPort;
      // For a SOCKS route the name is left unresolved and handed to routing.connect with a null
      // address.
      if (address == null && !routing.matchesName(targetHost, "socks"))
        address = SummaryTab.resolveHost(targetHost);
      remoteSocket = routing.connect(event.getProtocol(), address, targetHost, port);
      remoteIn = remoteSocket.getInputStream();
      remoteOut = remoteSocket.getOutputStream();
      if (address != null) {
        event.setRemoteAddress(address);
        if (connectEvent != null && connectEvent.getRemoteAddress() == null)
          connectEvent.setRemoteAddress(address);
      }
      event.setRemotePort(port);
    }
    event.setRemoteLocalPort(remoteSocket.getLocalPort());
    // The connect event gets the local port only when it is a different event and has none yet.
    // connect passes the same event twice.
    if (connectEvent != null && connectEvent != event && connectEvent.getRemoteLocalPort() == 0)
      connectEvent.setRemoteLocalPort(remoteSocket.getLocalPort());
    // Recorded only after the connection and any negotiation succeed, so a failure leaves nothing
    // to reuse.
    rawSocket = remoteSocket;
    host = targetHost;
    hostPort = targetPort;
  }

  private void negotiateExternalProxy(String targetHost, int targetPort) throws IOException {
    StringBuffer request = new StringBuffer();
    // The target is given as host:port both on the request line and in the Host header.
    request.append("CONNECT ").append(targetHost).append(':').append(targetPort).append(" HTTP/1.0\r\n");
    request.append("Host: ").append(targetHost).append(':').append(targetPort).append("\r\n");
    ProxySettings settings = routing.findSettings("https");
    if (settings != null && settings.isRequiresAuthentication()) {
      request.append("Proxy-Authorization: Basic ")
          .append(Base64Codec.encode((settings.getUsername() + ":" + settings.getPassword()).getBytes())).append("\r\n");
    }
    request.append("\r\n");
    remoteOut.write(HeaderLineReader.toBytes(request.toString()));
    remoteOut.flush();

    // read the proxy's answer one byte at a time, so nothing after its header is consumed
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    int newlines = 0;
    int b;
    // Counts line ends in a row, skipping CR, and stops at the blank line or at end of stream. For
    // "HTTP/1.0 200 OK\r\n\r\n", the count reaches 2 at the last byte.
    while (newlines < 2 && (b = remoteIn.read()) != -1) {
      response.write(b);
      if (b == '\n')
        newlines++;
      else if (b != '\r')
        newlines = 0;
    }
    byte[] buffer = response.toByteArray();
    HttpFields fields = new HttpFields();
    fields.read(new HeaderLineReader(new java.io.ByteArrayInputStream(buffer)));
    int status = fields.getResponseStatus();
    // Only 200 opens the tunnel; any other status, including other 2xx codes, is a refusal.
    if (status != 200) {
      // pass the rest of the refusal on as well, up to its declared length
      long length = fields.getLongField("Content-Length", 0);
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      all.write(buffer);
      for (long i = 0; i < length && (b = remoteIn.read()) != -1; i++)
        all.write(b);
      // Closed before throwing so that this connection is never reused.
      close();
      throw new ExternalProxyNegotiationException("External proxy refused CONNECT to " + targetHost + ":" + targetPort + ": " + fields.getFirstLine(), all.toByteArray());
    }
  }

  /**
   * @return true if this connection cannot serve the event as it is
   */
  public boolean matchesEvent(ProxyEvent event) {
    // true means a new connection is needed. A missing or closed connection always needs one.
    if (rawSocket == null || rawSocket.isClosed())
      return true;
    // An event with no host cannot be served by the open connection.
    return !(event.getHost() != null && event.getHost().equalsIgnoreCase(host) && event.getPortOrDefault() == hostPort);
  }

  public boolean needsReconnect(ProxyEvent event) {
    return matchesEvent(event);
  }

  public void handleConnected(ProxyEvent event) {
    // Fills in only values the event does not have yet.
    if (event.getRemoteAddress() == null)
      event.setRemoteAddress(address);
    if (event.getRemotePort() == 0)
      event.setRemotePort(port);
  }

  public OutputStream getRemoteOutput() {
    return writer;
  }

  public HeaderLineReader getRemoteReader() {
    return reader;
  }

  public void close() throws IOException {
    // Cleared first, so even if super.close throws, openConnection and matchesEvent see no
    // connection.
    rawSocket = null;
    super.close();
  }

  /**
   * The upstream proxy refused to open the tunnel; its response is kept for the client.
   */
  public static class ExternalProxyNegotiationException extends IOException {
    private byte[] buffer;

    public ExternalProxyNegotiationException(String message, byte[] buffer) {
      super(message);
      this.buffer = buffer;
    }

    public byte[] getBuffer() {
      return buffer;
    }
  }
}
