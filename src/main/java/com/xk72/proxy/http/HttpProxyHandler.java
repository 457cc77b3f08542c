package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpResponses;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.MeteredReader;
import com.xk72.proxy.io.StreamForwarder;
import com.xk72.proxy.server.RequestBodyRelay;
import com.xk72.proxy.server.ResponseBodyRelay;
import com.xk72.proxy.server.ServerHandlerBase;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.SslRemoteConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Provides the high level proxying of an HTTP or HTTPS request. Separate methods are used for
 * processing CONNECT requests and regular requests.
 */
public class HttpProxyHandler extends ServerHandlerBase implements ProxyModule {
  private static String HOST_NAME_IS_RAW_KEY = "HttpProxyHandler.HOST_NAME_IS_RAW";

  public HttpProxyHandler(SocketProxyServer socketProxyServer) {
    super(socketProxyServer);
  }

  /**
   * Serves successive requests from one client connection. The remote connection returned by each
   * handler is offered to the next request, and whatever remains is closed on exit. Errors are
   * mapped to error codes and events once, here.
   */
  public final void handle(Socket socket) {
    ProxyEvent event = new ProxyEvent(server);
    ProxyHandler remote = null;
    ChunkWriter out = null;

    try {
      event.initWithClientSocket(socket);
      HeaderLineReader in = new HeaderLineReader(new BufferedInputStream(socket.getInputStream()));
      out = new ChunkWriter(new BufferedOutputStream(socket.getOutputStream()));

      try {
        while (true) {
          try {
            // End of stream while waiting for the next request header ends the loop quietly; no
            // error is reported.
            readRequestHeaders(event, in);
          } catch (EOFException e) {
            // client aborted
            break;
          }

          // parse the request line (first line)
          String fileOrFullUrl = parseRequestLine(event);
          String method = event.getMethod();
          if (method.equals("CONNECT")) {
            // Uses the last colon so a host containing colons keeps all but the final segment,
            // e.g. "host.example:443" gives host "host.example" and port 443.
            int index = fileOrFullUrl.lastIndexOf(':');
            if (index == -1) {
              throw new ProxyException("CONNECT request didn't include a port: " + fileOrFullUrl);
            }
            String host = fileOrFullUrl.substring(0, index);
            int port = Integer.parseInt(fileOrFullUrl.substring(index + 1));
            event.setHost(host);
            event.setPort(port);
            event.setDefaultPort(port);
            remote = handleConnectRequest(event, remote, in, out, socket);
          } else {
            // parse the request URL into event attributes
            parseRequestUrl(event, fileOrFullUrl);
            server.fireRequestAddress(event);

            // give subclasses a chance to process
            onRequest(event);

            // fire events
            server.fireRequestUrl(event);
            server.fireRequestHeader(event);

            // pass the request to the appropriate handler based on protocol
            if (event.getProtocol().equals("http")) {
              remote = handleHttpRequest(event, remote, in, out);
            } else if (event.getProtocol().equals("https")) {
              remote = handleHttpsRequest(event, remote, in, out);
            } else {
              throw new ProxyException("Unsupported protocol \"" + event.getProtocol() + "\" in request \"" + fileOrFullUrl + "\"");
            }
          }

          // Null means the remote connection was closed or a CONNECT tunnel finished, so this
          // client connection is not served further.
          if (remote == null) {
            break;
          }

          // create a new event for the next go round the loop
          ProxyEvent next = new ProxyEvent(server);
          next.initWithTransaction(event);
          event = next;
        }
      } finally {
        // Also reached on the quiet EOF break, which closes a connection still pooled from the
        // previous request.
        if (remote != null) {
          try {
            remote.close();
          } catch (IOException e) {
            System.err.println("HttpProxyHandler: failed to close remote connection: " + e);
          }
        }
      }
    } catch (UnknownHostException e) {
      // matchesName true is the case ProxyRemoteConnection routes through an external proxy, so
      // the error code points at that proxy rather than the target host.
      reportErrorWithCode(event, out, e, server.matchesName(event.getHost(), event.getProtocol()) ? "unknownhost.externalproxy" : "unknownhost");
    } catch (ConnectException e) {
      reportErrorWithCode(event, out, e, server.matchesName(event.getHost(), event.getProtocol()) ? "connect.externalproxy" : "connect");
    } catch (NoRouteToHostException e) {
      reportErrorWithCode(event, out, e, server.matchesName(event.getHost(), event.getProtocol()) ? "connect.externalproxy" : "connect");
    } catch (ProxyAbortException e) {
      // the proxying was aborted; no error response is written to the client
      reportError(event, null, e);
    } catch (ProxyException e) {
      reportError(event, out, e);
    } catch (RemoteServerClosedConnectionException e) {
      reportError(event, null, e);
    } catch (SocketException e) {
      // A connection reset ends the transaction normally; any other socket error is reported to
      // the client.
      try {
        handleSocketException(event, e);
      } catch (SocketException rethrown) {
        reportError(event, out, rethrown);
      }
    } catch (IOException e) {
      try {
        handleIOException(event, e);
      } catch (IOException rethrown) {
        reportError(event, out, e);
      }
    }
  }

  // common error handling for exceptions propagated back to the top
  private void reportError(ProxyEvent event, ChunkWriter out, Exception e) {
    reportErrorWithCode(event, out, e, null);
  }

  /**
   * A start time of 0 means no request header was read yet, so nothing is written or fired. A null
   * out skips the 503 reply but still fires the exception event; a null errorCode is passed
   * through.
   */
  private void reportErrorWithCode(ProxyEvent event, ChunkWriter out, Exception e, String errorCode) {
    if (event.getStartTime() != 0) {
      markTransactionEnd(event);

      if (out != null) {
        HttpResponses.writeError(503, errorCode, e, out);
      }

      event.setException(e);
      server.fireTransactionException(event);
    }
  }

  /**
   * Handles an HTTP request.
   *
   * @param event  the event to use
   * @param remote the remote connection
   * @param in     the input stream from the client
   * @param out    the output stream to the client
   * @return the remote connection, or null if it has been closed
   * @throws com.xk72.proxy.ProxyException
   *          if something bad happens
   * @throws IOException when there is an I/O error
   */
  private ProxyHandler handleHttpRequest(ProxyEvent event, ProxyHandler remote, HeaderLineReader in, ChunkWriter out) throws ProxyException, IOException {
    // Returns the connection for reuse only when processRequest returns 1; otherwise it is closed
    // and null returned. On any exception it is closed before rethrowing.
    boolean remotePooled = false;
    ProxyRemoteConnection proxyRemote;

    // ConnectRemoteConnection is used only for CONNECT requests (not HTTP). ProxyRemoteConnection
    // can be reused for HTTP requests.
    if (remote instanceof ProxyRemoteConnection) {
      // Marked pooled even when closed just below; the same object is then reconnected because
      // isConnected() reports false.
      remotePooled = true;
      proxyRemote = (ProxyRemoteConnection) remote;
      if (proxyRemote.needsReconnect(event)) {
        proxyRemote.close();  // can't be reused as is; close it
      }
    } else {
      if (remote != null) {
        remote.close();  // not for us; clean it up
      }
      proxyRemote = new ProxyRemoteConnection(server);
    }

    try {
      // either connect to the remote address, or, if we are using cached connections, then let it
      // know that it is connected
      if (!proxyRemote.isConnected()) {
        proxyRemote.connect(event);
      } else {
        // A reused connection only copies its address and ports into fields the event has not set.
        proxyRemote.handleConnected(event);
      }

      proxyRemote.prepareForRequest();
      // proxy the HTTP request and determine whether we will keep the connection
      ProxyHttpExchange httpProxy = new ProxyHttpExchange(server, event,
          remotePooled, in, out, proxyRemote,
          server.matchesName(event.getHost(), event.getProtocol()),
          server.isDebugEnabled());

      // 1 means the connection may be kept for the next request
      if (httpProxy.processRequest() == 1) {
        return proxyRemote;
      }
      proxyRemote.close();
      return null;
    } catch (SocketException e) {
      proxyRemote.close();
      throw e;
    } catch (IOException e) {
      proxyRemote.close();
      throw e;
    } catch (ProxyException e) {
      proxyRemote.close();
      throw e;
    }
  }

  /**
   * Handles an https request.
   */
  private ProxyHandler handleHttpsRequest(ProxyEvent event, ProxyHandler remote, HeaderLineReader in, ChunkWriter out) throws ProxyException,
      IOException {
    // Unlike HTTP, the result of processRequest is ignored and the connection is always returned
    // for reuse, and the external-proxy and debug flags are passed as false.
    boolean remotePooled = false;
    SslRemoteConnection proxyRemote;

    // ConnectRemoteConnection is used only for CONNECT requests (not HTTPS). SslRemoteConnection
    // can be reused for HTTPS requests.
    if (remote instanceof SslRemoteConnection) {
      remotePooled = true;
      proxyRemote = (SslRemoteConnection) remote;
      if (proxyRemote.needsReconnect(event)) {
        proxyRemote.close();
      }
    } else {
      if (remote != null) {
        remote.close();  // not for us; clean it up
      }
      proxyRemote = new SslRemoteConnection(server, event);
    }

    try {
      // connect unless the cached connection is still connected
      if (!proxyRemote.isConnected()) {
        proxyRemote.connect(event);
      }

      ProxyHttpExchange httpProxy = new ProxyHttpExchange(server, event, remotePooled, in, out, proxyRemote, false, false);
      httpProxy.processRequest();
    } catch (SocketException e) {
      proxyRemote.close();
      throw e;
    } catch (IOException e) {
      proxyRemote.close();
      throw e;
    } catch (ProxyException e) {
      proxyRemote.close();
      throw e;
    }

    return proxyRemote;
  }

  /**
   * Handles a CONNECT request. We can't simply use {@link HttpProxyHandler#handleHttpRequest}
   * because after the first line of a CONNECT request the remaining request and response data is
   * relayed directly between the client and the remote server.
   *
   * @param event        the proxy event to use
   * @param remote       the cached remote connection if there is one, otherwise null
   * @param in           the {@link HeaderLineReader} reading from the client
   * @param out          the {@link ChunkWriter} writing to the client
   * @param clientSocket the client's socket
   * @return the remote connection to keep for the next request, or null if the connection has
   *         been closed
   */
  protected ProxyHandler handleConnectRequest(ProxyEvent event, ProxyHandler remote, HeaderLineReader in, ChunkWriter out, Socket clientSocket) throws ProxyException, IOException {
    // Set before the events fire so listeners see the tunnel as https.
    event.setProtocol("https");
    server.fireRequestAddress(event);
    server.fireRequestUrl(event);
    server.fireRequestHeader(event);

    ConnectRemoteConnection proxyRemote;

    if (remote instanceof ConnectRemoteConnection) {
      proxyRemote = (ConnectRemoteConnection) remote;
      if (proxyRemote.needsReconnect(event)) {
        proxyRemote.close();
      }
    } else {
      if (remote != null) {
        remote.close();  // not for us; clean it up
      }
      proxyRemote = new ConnectRemoteConnection(server);
    }

    // connect or ensure that we are connected
    try {
      proxyRemote.connect(event);
    } catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
      // the request could not negotiate through the external proxy, so forward its response
      out.write(e.getBuffer());
      out.flush();
      return proxyRemote;
    }

    try {
      if (!server.isDebugEnabled()) {
        out.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
        out.flush();
      }

      OutputStream proxyRemoteOut = proxyRemote.getRemoteOutput();
      HeaderLineReader proxyRemoteIn = proxyRemote.getRemoteReader();

      StreamForwarder requestBodyRelay = new RequestBodyRelay(in, proxyRemoteOut, server, event);
      StreamForwarder responseBodyRelay = new ResponseBodyRelay(proxyRemoteIn, out, server, event);

      // wait for one of the forwarders to finish
      requestBodyRelay.start();
      responseBodyRelay.start();
      // Both monitors are held so wait() can be called on either. Each wait(100) releases only its
      // own monitor. Each pass takes up to about 200 ms, and the loop stops once either direction
      // finishes. Interrupts are ignored.
      synchronized (responseBodyRelay) {
        synchronized (requestBodyRelay) {
          while (responseBodyRelay.isRunning() && requestBodyRelay.isRunning()) {
            try {
              responseBodyRelay.wait(100);
            } catch (InterruptedException e) {
            }
            try {
              requestBodyRelay.wait(100);
            } catch (InterruptedException e) {
            }
          }
        }
      }
      responseBodyRelay.stop();
      requestBodyRelay.stop();

      // A response-side error is rethrown only if no response bytes were counted. Later errors are
      // logged, except resets and broken pipes, and the tunnel completes normally.
      if (responseBodyRelay.getException() != null) {
        if (event.getResponseSize() == 0) {
          throw responseBodyRelay.getException();
        } else {
          if (!isConnectionReset(responseBodyRelay.getException())) {
            System.err.println(event + ": " + responseBodyRelay.getException());
          }
        }
      }

      // The tunnel has no parsed body, so listeners get cleared buffers and an empty response
      // header.
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
      server.fireRequest(event);
      proxyRemoteOut.flush();

      event.setResponseHeader(new HttpFields());
      server.fireResponseHeader(event);
      event.setEndTime(System.currentTimeMillis());
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
      server.fireResponse(event);
      server.fireTransactionComplete(event);

      out.flush();
    } catch (IOException e) {
      throw e;
    } finally {
      // The tunnel connection is never reused; returning null ends the client loop.
      proxyRemote.close();
    }

    return null;
  }

  /**
   * Matches on message text only; a null message is never a reset.
   */
  private static boolean isConnectionReset(IOException e) {
    String message = e.getMessage();
    if (message != null) {
      if (message.indexOf("Connection reset by peer") != -1) {
        return true;
      }
      if (message.indexOf("Connection reset") != -1) {
        return true;
      }
      if (message.indexOf("Broken pipe") != -1) {
        return true;
      }
    }
    return false;
  }
  
  /*
   * Treats a reset or broken connection as the end of the transaction; rethrows anything else.
   */
  protected final void handleIOException(ProxyEvent event, IOException e) throws IOException {
    if (isConnectionReset(e)) {
      markTransactionEnd(event);
      server.fireTransactionComplete(event);
    } else {
      throw e;
    }
  }
  
  /*
   * Treats a connection reset as the end of the transaction; rethrows anything else.
   */
  protected final void handleSocketException(ProxyEvent event, SocketException e) throws SocketException {
    // Unlike handleIOException, "Broken pipe" is not treated as a reset here and is rethrown.
    String message = e.getMessage();
    if (message != null && message.indexOf("Connection reset by peer") != -1) {
      markTransactionEnd(event);
      server.fireTransactionComplete(event);
      return;
    }
    if (message != null && message.indexOf("Connection reset") != -1) {
      markTransactionEnd(event);
      server.fireTransactionComplete(event);
      return;
    }
    
    throw e;
  }

  private static void markTransactionEnd(ProxyEvent event) {
    event.setTransactionEndIfUnset(System.currentTimeMillis());
  }
  
  private void readRequestHeaders(ProxyEvent event, HeaderLineReader in) throws IOException {
    HttpFields requestHeader = new HttpFields();
    MeteredReader inForTimeout = new MeteredReader(in);
    requestHeader.read(inForTimeout);
    
    // skip blank first lines and read the header again
    while (requestHeader.getFirstLine() != null && requestHeader.getFirstLine().length() == 0) {
      System.out.println("GOT BLANK FIRST LINE, TRYING AGAIN");
      // Resets both counters so the start time and header size cover only the real request, not
      // the skipped blank lines.
      inForTimeout.resetByteCount();
      inForTimeout.resetStartTime();
      requestHeader.read(inForTimeout);
    }
    
    // From here a start time is set, which is what lets reportErrorWithCode report later failures.
    event.setStartTime(inForTimeout.getStartTime());
    server.fireTransactionConnect(event);

    event.setRequestHeader(requestHeader);
    event.setRequestHeaderSize((int) inForTimeout.getBytesRead());
  }

  protected String parseRequestLine(ProxyEvent event) throws ProxyException {
    RequestLine requestLine = ((HttpFields) event.getRequestHeader()).parseRequestFirstLine();
    event.setMethod(requestLine.getMethod());
    event.setProtocolVersion(requestLine.getProtocolVersion());
    return requestLine.getUri();
  }

  protected void parseRequestUrl(ProxyEvent event, String fileOrFullUrl) throws ProxyException {
    URL url;
    try {
      url = new URL(fileOrFullUrl);
    } catch (MalformedURLException e) {
      if (!fileOrFullUrl.startsWith("/")) {
        throw new ProxyException("Malformed request URL \"" + fileOrFullUrl + "\"");
      } else if (!server.isDebugEnabled() && !server.isTraceEnabled()) {
        throw new ProxyException("Malformed request URL \"" + fileOrFullUrl + "\". Consider enabling Transparent proxying.");
      }

      // an origin-form request: rebuild the full URL from the Host header
      Fields requestHeader = event.getRequestHeader();
      String host = requestHeader.getField("Host");
      fileOrFullUrl = "http://" + host + fileOrFullUrl;

      try {
        url = new URL(fileOrFullUrl);
      } catch (MalformedURLException murle) {
        throw new ProxyException("Malformed request URL \"" + fileOrFullUrl + "\"");
      }
    }

    String protocol = url.getProtocol();
    event.setHost(url.getHost());
    // URL.getPort() is -1 when the URL names no port; the default port is stored separately below.
    event.setPort(url.getPort());
    event.setFile(url.getFile());
    event.setProtocol(protocol);

    try {
      event.setDefaultPort(url.getDefaultPort());
    } catch (NoSuchMethodError e) {
      if (protocol.equals("http")) {
        event.setDefaultPort(80);
      }
    }

    // a blank file indicates a request like GET http://host.example (not GET http://host.example/)
    if (url.getFile().length() == 0) {
      event.setPath("/");
    }
  }

  /**
   * Gives subclasses a chance to process the request before it is forwarded.
   *
   * @param event the event
   */
  protected void onRequest(ProxyEvent event) {
  }
}
