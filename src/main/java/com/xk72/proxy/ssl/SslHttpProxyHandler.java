/*
 * Handles CONNECT requests, intercepting TLS when the context is a CertificateSource with
 * certificates, SSL is available, and the target host:port matches an SSL location; otherwise it
 * falls back to the inherited plain tunnel. Interception connects upstream over TLS, answers the
 * client with 200, and waits for the upstream handshake. It then wraps the client socket in a
 * server-mode SSLSocket and loops, turning each decrypted request into its own ProxyEvent handled
 * by ProxyHttpExchange. Both remote connections are closed when the loop ends.
 */
package com.xk72.proxy.ssl;

import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.ProxyHttpExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslHttpProxyHandler extends HttpProxyHandler {

  /**
   * Attribute key set to TRUE on each CONNECT event that interceptSsl takes over.
   */
  private static String TEST_EVENT_KEY = "SSLHttpProxyHandler.TEST_EVENT";

  /**
   * Kept with its concrete type for the fire* callbacks and the debug flag; cast to
   * CertificateSource only for location checks.
   */
  private SocketProxyServer context;

  public SslHttpProxyHandler(SocketProxyServer context) {
    super(context);
    this.context = context;
  }

  private boolean isSslLocation(ProxyEvent event) {
    String host = event.getHost();
    int port = event.getPortOrDefault();
    return CertificateMatcher.matches(new Location("https", host, port), ((CertificateSource)context).getCertificates());
  }

  private boolean isSslHost(String host, int port) {
    return CertificateMatcher.matches(new Location("https", host, port), ((CertificateSource)context).getCertificates());
  }

  /**
   * Checks run in order, and each fallback adds a reason to the event's NOTES list before
   * tunnelling unchanged.
   */
  protected final ProxyHandler handleConnectRequest(ProxyEvent event, ProxyHandler remote, com.xk72.proxy.io.HeaderLineReader downReader, com.xk72.proxy.io.ChunkWriter downWriter, Socket downSocket) throws IOException, ProxyException {
    if (!(context instanceof CertificateSource) || !((CertificateSource) context).hasCertificates()) {
      event.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying disabled in Proxy Settings");
      return super.handleConnectRequest(event, remote, downReader, downWriter, downSocket);
    }

    if (!TlsDetector.isSslAvailable()) {
      event.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying unavailable in this version of Java");
      return super.handleConnectRequest(event, remote, downReader, downWriter, downSocket);
    }

    if (isSslLocation(event)) {
      return interceptSsl(event, remote, downReader, downWriter, downSocket);
    } else {
      event.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying not enabled for this host: enable in Proxy Settings, SSL locations");
      return super.handleConnectRequest(event, remote, downReader, downWriter, downSocket);
    }
  }

  /**
   * Terminates the client's SSL connection locally and relays each request it sends over an SSL
   * connection to the remote host.
   */
  private ProxyHandler interceptSsl(ProxyEvent event, ProxyHandler remote, com.xk72.proxy.io.HeaderLineReader downReader, com.xk72.proxy.io.ChunkWriter downWriter, Socket downSocket) throws IOException, ProxyException {
    // A CONNECT carries only host:port, so the event is rewritten as an https URL for the root
    // path with default port 443.
    event.setAttribute(TEST_EVENT_KEY, Boolean.TRUE);

    event.setProtocol("https");
    event.setFile("/");
    event.setDefaultPort(443);

    if (event.getPort() == event.getDefaultPort()) {
      event.setPort(-1);
    }
    // Captured after the rewrite; every per-request event starts from these values.
    String protocol = event.getProtocol();
    String host = event.getHost();
    int port = event.getPort();

    context.fireRequestAddress(event);

    SslRemoteConnection sslRemote;
    // A TLS connection left from an earlier CONNECT is reused. It is closed first when
    // matchesEvent reports it cannot serve this event, then retargeted with setEvent before
    // connecting.
    if (remote instanceof SslRemoteConnection) {
      sslRemote = (SslRemoteConnection) remote;
      if (sslRemote.matchesEvent(event)) {
        sslRemote.close();
      }
      sslRemote.setEvent(event);
    } else {
      if (remote != null) {
        // close the non-SSL remote connection
        remote.close();
      }
      sslRemote = new SslRemoteConnection(context, event);
    }
    // If an upstream proxy refuses, its reply is relayed to the client as is and the connection is
    // returned without interception.
    try {
      sslRemote.connect(event);
    } catch (ConnectRemoteConnection.ExternalProxyNegotiationException epne) {
      downWriter.write(epne.getBuffer());
      downWriter.flush();
      return sslRemote;
    }

    if (!context.isDebugEnabled()) {
    // tell the client the we're ready
      downWriter.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
      downWriter.flush();
    }
    // spin until the handshake is complete
    sslRemote.awaitHandshake();

    // Read from the real client socket before any replacement, and passed as the peer port to
    // createSocket.
    int clientPort = downSocket.getPort();

    // Bytes the client sent right after CONNECT, such as its ClientHello, may already sit in
    // downReader's buffer. An SSL socket layered on the raw socket would not see them, so the
    // adapter feeds it from the reader and writer instead.
    if (downReader.hasBufferedData()) {
      downSocket = new com.xk72.proxy.io.StreamSocketAdapter(downReader, downWriter).getSocket();
    }

    String hostname = event.getHost();
    // The certificate shown to the client is modelled on the upstream leaf certificate when one
    // was received, else made for the hostname.
    SSLContext sslContext = chooseSslContext(sslRemote, hostname);
    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
    // autoClose is true, so closing the SSL socket also closes the client socket. Server mode
    // without client auth makes the proxy the TLS server for the client.
    SSLSocket sslDownSocket = (SSLSocket) sslSocketFactory.createSocket(downSocket, "localhost", clientPort, true);
    sslDownSocket.setNeedClientAuth(false);
    sslDownSocket.setUseClientMode(false);
    // From here on, all client traffic goes through the decrypted streams.
    downReader = new com.xk72.proxy.io.HeaderLineReader(sslDownSocket.getInputStream());
    downWriter = new com.xk72.proxy.io.ChunkWriter(new BufferedOutputStream(sslDownSocket.getOutputStream()));
    boolean sentHostCallback = false;
    ProxyEvent requestEvent = null;
    int request = 0;
    // sslConnection serves the current request; sslRemote is the connection from the CONNECT, kept
    // open for reuse.
    SslRemoteConnection sslConnection = sslRemote;
    try {
      while (true) {
        request++;

        requestEvent = new ProxyEvent(context);
        // the first time round use the original start time, else make a new one
        requestEvent.setStartTime(request == 1 ? event.getStartTime() : System.currentTimeMillis());
        requestEvent.initWithTransaction(event);
        requestEvent.setProtocol(protocol);
        requestEvent.setHost(host);
        requestEvent.setPort(port);
        requestEvent.setFile("/");

        HttpFields requestHeader = new HttpFields();
        // Counts header bytes and records a start time for this request.
        com.xk72.proxy.io.MeteredReader downent = new com.xk72.proxy.io.MeteredReader(downReader);
        try {
          requestHeader.read(downent); // read the first request
          // skip blank lines
          while (requestHeader.getFirstLine() != null && requestHeader.getFirstLine().length() == 0) {
            // Reset so blank lines between keep-alive requests count toward neither header size
            // nor start time.
            downent.resetByteCount();
            downent.resetStartTime();
            requestHeader.read(downent);
          }
        } catch (EOFException e) {
          // EOF before the first request means the client dropped after the handshake. On later
          // requests it is the normal end of keep-alive and returns quietly; the finally block
          // still closes the connections.
          if (request == 1) {
            event.setException(new ProxyException("No request was made. Possibly the certificate was rejected."));
            context.fireTransactionException(event);
          }
          return null;
        } catch (SocketException e) {
          if (request == 1) {
            event.setException(new ProxyException("The socket was closed before a request was made.", e));
            context.fireTransactionException(event);
          }
          return null;
        } catch (SSLException sx) {
          // TLS errors are reported for any request, not only the first.
          event.setException(sx);
          context.fireTransactionException(event);
          return null;
        }
        // notify only once, on the first request
        if (!sentHostCallback) {
          context.fireCancelTransaction(event);
          sentHostCallback = true;
        }

        if (request > 1) {
          // Later requests are timed from when their headers began; the first keeps the CONNECT
          // start time.
          requestEvent.setStartTime(downent.getStartTime());
        }

        context.fireTransactionConnect(requestEvent);

        requestEvent.setRequestHeader(requestHeader);
        requestEvent.setRequestHeaderSize((int) downent.getBytesRead());
        requestHeader.getFirstLine();

        ProxyException cachedException = null;

        String method;
        String urlString;
        String protocolVersion;

        if (requestHeader.getFirstLine() == null) {
          throw new ProxyException("Invalid first line in request");
        }
        String firstLine = requestHeader.getFirstLine();
        // The request line needs three whitespace-separated tokens, e.g. "GET /a?b=1 HTTP/1.1".
        // Fewer gives an IOException, handled below as an I/O error.
        StringTokenizer tokenizer = new StringTokenizer(firstLine);
        try {
          method = tokenizer.nextToken();
          urlString = tokenizer.nextToken();
          protocolVersion = tokenizer.nextToken();
        } catch (NoSuchElementException nsee) {
          throw new IOException("Invalid first proxy line \"" + firstLine + "\"");
        }
        requestEvent.setMethod(method);
        requestEvent.setProtocolVersion(protocolVersion);

        // With the raw-hostname attribute set, the Host header without its port replaces the host:
        // "h.example:8443" becomes "h.example". The port stays the one from the CONNECT.
        if (event.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null && requestHeader.get("Host") != null) {
          String rawHost = requestHeader.get("Host");
          if (rawHost.indexOf(':') != -1) {
            rawHost = rawHost.substring(0, rawHost.indexOf(':'));
          }
          requestEvent.setHost(rawHost);
        }

        context.fireRequestAddress(requestEvent);

        // now we've got hopefully the request line - let's see if we can parse it as a URL
        String p_url = requestEvent.getProtocol() + "://" + requestEvent.getHost() + (requestEvent.getPort() != -1 ? ":" + requestEvent.getPort() : "") + (!urlString.startsWith("/") ? "/" : "") + urlString;
        URL url;
        try {
          url = new URL(p_url);
        } catch (MalformedURLException mfe) {
          throw new IOException("Malformed HTTP URL \"" + p_url + "\"");
        }
        String urlProtocol = url.getProtocol();
        // The host and port come back from the parsed URL, so an omitted port stays -1.
        requestEvent.setHost(url.getHost());
        requestEvent.setPort(url.getPort());
        if (urlString.startsWith("/")) {
          requestEvent.setFile(url.getFile());
        } else if (url.getFile().length() > 0) {
          requestEvent.setFile(url.getFile().substring(1));
        } else {
          requestEvent.setFile("");
        }
        requestEvent.setProtocol(urlProtocol);

        if (requestEvent.getPath().length() == 0) {
          requestEvent.setPath("/");
        }

        // The inherited hook runs before listeners see the URL and header.
        onRequest(requestEvent);
        context.fireRequestUrl(requestEvent);
        context.fireRequestHeader(requestEvent);

        // replace the remote connection when it cannot serve this request
        if (sslConnection.matchesEvent(requestEvent)) {

          // A per-request connection other than sslRemote is closed here; sslRemote is left for
          // the finally block.
          if (sslConnection != sslRemote) {
            sslConnection.close();
          }

          // A new connection is opened only when sslRemote cannot serve the request either;
          // otherwise the loop falls back to sslRemote.
          if (sslRemote.matchesEvent(requestEvent)) {
            sslConnection = new SslRemoteConnection(context, event);
            try {
              sslConnection.connect(requestEvent);
            } catch (ConnectRemoteConnection.ExternalProxyNegotiationException epne) {
              downWriter.write(epne.getBuffer());
              downWriter.flush();
              return null;
            }
          } else {
            sslConnection = sslRemote;
          }
        }
        ProxyHttpExchange httpHandler = new ProxyHttpExchange(context, requestEvent, request > 1, downReader, downWriter, sslConnection, false, true);
        int rc = httpHandler.processRequest();

        // 1 prepares both connections before the next request is read, and 2 ends the session. Any
        // other value loops again without preparing.
        switch (rc) {
          case 1:
            sslRemote.prepareForRequest();
            sslConnection.prepareForRequest();
            break;
          case 2:
            return null;
        }
      }
    } catch (SocketException socketException) {
      // requestEvent is the last event built, which gives the error a transaction to attach to.
      handleIOException(requestEvent, socketException);
    } catch (IOException ioException) {
      handleIOException(requestEvent, ioException);
    } catch (ProxyException proxyException) {
      // Rethrown after the finally block has closed the connections.
      throw proxyException;
    } finally {
      // Runs on every return inside the try; the only remote left open is the one returned after a
      // failed proxy negotiation.
      sslRemote.close();
      if (sslConnection != sslRemote) {
        sslConnection.close();
      }
    }

    return null;
  }

  /**
   * The first certificate of the chain is the server's own. If it is missing or not X.509, a
   * certificate is made from the hostname instead.
   */
  private static SSLContext chooseSslContext(SslRemoteConnection sslRemote, String hostname) {
    SSLContext sslContext;
    if (sslRemote != null) {
      Certificate[] certificates = sslRemote.getCertificates();
      if (certificates != null && certificates.length > 0 && certificates[0] instanceof X509Certificate) {
        sslContext = SSLContextFactory.createContextForCertificate((X509Certificate) certificates[0]);
      } else {
        sslContext = SSLContextFactory.createContextForHost(hostname);
      }
    } else {
      sslContext = SSLContextFactory.createContextForHost(hostname);
    }
    return sslContext;
  }

}
