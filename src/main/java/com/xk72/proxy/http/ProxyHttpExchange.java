/*
 * Relays one HTTP exchange between a client and a remote server or upstream proxy over an already
 * opened connection. processRequest rewrites the request line and the connection and authorization
 * headers. sendRequest writes the request header and body, either streamed or held in memory
 * first. readResponseHeader reads the status and fields, passing any 100 Continue on to the
 * client. receiveResponse rewrites the response header, streams or buffers the body back and
 * decides whether the connection must close. A single byte array is shared by every read and is
 * handed to listener events, so all steps run one after another on one instance, and a 407 from an
 * upstream proxy is answered by replaying the buffered request with hidden sends.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.AbstractEndpointHandler;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.CompressInputStream;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.LengthLimitedInputStream;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.io.ProxyOutputStream;
import com.xk72.proxy.io.ResponseInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import jcifs.util.Base64;

/**
 * Each instance serves the single event passed to its constructor; the connection, client writer
 * and transfer buffer are shared by all its methods.
 */
public final class ProxyHttpExchange implements ProxyModule
{
  private static int sentinelOne = 1;
  private static int sentinelTwo = 2;

  /**
   * Every read from either side pulls at most this many bytes into the shared buffer.
   */
  private static final int bufferSize = 28960; // buffer size for sending/receiving entities
  /**
   * 20971520 is 20 MiB; a body whose declared length is above this is streamed even when buffering
   * was requested.
   */
  private static final long maxBufferedBytes = 20971520; // max number of bytes to buffer in memory

  private final ProxyServer proxyServer;
  private final ProxyEvent event;
  /**
   * Source of the request body read from the client, either directly or through a chunk decoder.
   */
  private final HeaderLineReader remoteInput;
  /**
   * Writer to the client; it receives 100 Continue headers as soon as they arrive, as well as the
   * final response.
   */
  private final ChunkWriter clientOutput;
  /**
   * Connection to the remote side; reconnect may disconnect and reopen it.
   */
  private final ProxyHandler connection;

  private final boolean proxyMode;
  private final boolean transparent;
  private final byte[] buffer;

  /**
   * When true, a closed or failing connection may be reopened by isRetryable; reconnect clears it,
   * so that path reopens the connection at most once.
   */
  private boolean reusable;

  public ProxyHttpExchange(ProxyServer proxyServer, ProxyEvent event, boolean reusable, HeaderLineReader remoteInput, ChunkWriter clientOutput,
                           ProxyHandler connection, boolean proxyMode, boolean transparent)
  {
    this.proxyServer = proxyServer;
    this.event = event;
    this.reusable = reusable;
    this.remoteInput = remoteInput;
    this.clientOutput = clientOutput;
    this.connection = connection;

    this.proxyMode = proxyMode;
    this.transparent = transparent;

    this.buffer = new byte[bufferSize];
  }

  //-------------------------------------------------------------------------------------------------
  public final int processRequest() throws ProxyException, IOException
  {
    // The event's request header must be an HttpFields, or the cast throws ClassCastException.
    HttpFields requestHeader = (HttpFields) event.getRequestHeader();
    return processRequest(requestHeader);
  }

  //-------------------------------------------------------------------------------------------------
  // returns 2 when the connection must be closed, 1 when it may be kept
  private int processRequest(HttpFields requestHeader) throws ProxyException, IOException
  {
    // Records whether the client asked to close; receiveResponse forces Close on the reply when
    // this is true.
    boolean closeConnection = false;

    if (!transparent)
    {
      // A client Proxy-Connection value of Close, in any case, means the connection is not reused
      // after this response.
      if (requestHeader.getField("Proxy-Connection") != null && requestHeader.getField("Proxy-Connection").equalsIgnoreCase("Close"))
        closeConnection = true;

      // Without an upstream proxy the header is removed before forwarding; in proxy mode it is
      // passed on to the upstream proxy.
      if (!proxyMode)
        requestHeader.removeField("Proxy-Connection");
    }

    // NTLM requests are marked here so the automatic 407 handling below is skipped for them and
    // the exchange is left to the client.
    boolean handleEntityLater = NtlmAuthHandler.hasNtlmAuthorization(requestHeader);
    if (handleEntityLater && !transparent)
    {
      // pass the proxy credentials on as server credentials
      requestHeader.addField("Authorization", requestHeader.getField("Proxy-Authorization"));
      if (!proxyMode)
        requestHeader.removeField("Proxy-Authorization");
    }

    if (proxyMode)
    {
      // first line in proxy mode is different than in server mode

      String hostName = event.getHost();
      // When a resolved address is known, its IP literal replaces the host name in the request
      // line.
      if (event.getRemoteAddress() != null)
        hostName = event.getRemoteAddress().getHostAddress();

      requestHeader.setFirstLine(event.getMethod() + " " + event.getProtocol() + "://" + hostName + ((event.getPort() != -1) ? (":" + event.getPort()) : "") +
                                 event.getFile() + " " + event.getProtocolVersion());

      // Buffering the body when the upstream proxy needs credentials keeps a copy in the event, so
      // handleProxyAuthentication can send the body again.
      ProxySettings settings = ((ProxySettingsLookup) proxyServer).findSettings(event.getProtocol());
      if (settings != null && settings.isRequiresAuthentication())
        event.setBufferRequestBody(); // force request entity buffering if proxy mode and the destination proxy requires authentication
    }
    else
      requestHeader.setFirstLine(event.getMethod() + " " + event.getFile() + " " + event.getProtocolVersion());

    // send request
    sendRequest(requestHeader, false);

    // Not hidden, so the header size and response time are recorded on the event.
    HttpFields responseHeader = readResponseHeader(false);
    if (proxyMode) // the upstream proxy asks for authentication
    {
      // A 407 is answered here only for requests that did not already carry NTLM credentials from
      // the client.
      if (responseHeader.getResponseStatus() == 407 && !handleEntityLater)
      {
        handleProxyAuthentication(requestHeader, closeConnection, responseHeader);
        // readResponseHeader stores every header it reads on the event, so this picks up the last
        // header seen during negotiation, whether or not it succeeded.
        responseHeader = (HttpFields) event.getResponseHeader();
      }
    }

    // receiveResponse returns true when the connection must close, mapped to 2; otherwise 1.
    boolean responseCloseConnection = receiveResponse(requestHeader, responseHeader, closeConnection, false);

    if (responseCloseConnection)
      return 2;
    else
      return 1;
  }

  //-------------------------------------------------------------------------------------------------
  protected final boolean handleProxyAuthentication(HttpFields requestHeader, boolean requestCloseConnection, HttpFields responseHeader)
  {
    // Returns true once a retried request gets a status other than 407 and false otherwise; any
    // Throwable, checked or not, is passed out unchanged by sneakyThrow.
    try
    {
      if (proxyServer instanceof ProxySettingsLookup)
      {
        ProxySettings settings = ((ProxySettingsLookup) proxyServer).findSettings(event.getProtocol());
        if (settings != null && settings.isRequiresAuthentication())
        {
          // basic scheme?
          boolean basic = false;
          // Each Proxy-Authenticate value is compared by a case-insensitive prefix, so "basic
          // realm=x" counts as Basic.
          String[] fields = responseHeader.getFieldValues("Proxy-Authenticate");
          if (fields != null)
          {
            for (int i = 0; i < fields.length; i++)
            {
              String scheme = fields[i];
              if (scheme.toUpperCase().startsWith("Basic".toUpperCase()))
              {
                basic = true;
                break;
              }
            }
          }
          if (basic)
          {
            // The 407 body is consumed without reaching the client; the value returned is whether
            // the connection must close, and when true the connection is reopened first or the
            // negotiation fails.
            boolean success = receiveResponse(requestHeader, responseHeader, requestCloseConnection, true);
            if (success && !reconnect())
              throw new ProxyException("Cannot reconnect this stream to continue Basic negotiation");

            // A clone is changed so the caller's header object keeps no credentials.
            requestHeader = (HttpFields) requestHeader.clone();
            ProxySettings currentSettings = ((ProxySettingsLookup) proxyServer).findSettings(event.getProtocol());
            if (currentSettings.isRequiresAuthentication())
            {
              // Credentials are sent as the Base64 of "username:password".
              String encodedUserPass = Base64Codec.encode(("" + currentSettings.getUsername() + ":" + currentSettings.getPassword())
                                                      .getBytes());
              requestHeader.addField("Proxy-Authorization", "Basic " + encodedUserPass);
            }
            // Replays the body kept in the event's receiving buffer; hidden means no request
            // header size is recorded.
            sendBufferedRequest(requestHeader, true);
            responseHeader = readResponseHeader(false);
            // if failure, continue with ntlm
            if (responseHeader.getResponseStatus() != 407)
              return true;
          }

          // Builds the first NTLM message from the 407 header and the proxy settings; a null token
          // ends negotiation and the method returns false.
          NtlmAuthToken type2Token = NtlmAuthHandler.createNtlmResponse(responseHeader, settings);
          if (type2Token != null)
          {
            boolean success = receiveResponse(requestHeader, responseHeader, requestCloseConnection, true);
            if (success && !reconnect())
              throw new ProxyException("Cannot reconnect this stream to continue NTLM negotiation");

            // send the first NTLM message
            HttpFields auxRequestHeader = (HttpFields) requestHeader.clone();
            auxRequestHeader.removeField("Proxy-Authorization");
            auxRequestHeader.addField("Proxy-Authorization", type2Token.getScheme() + " " + Base64.encode(type2Token.getMessage().toByteArray()));
            auxRequestHeader.removeField("Proxy-Connection");
            auxRequestHeader.addField("Proxy-Connection", "Keep-alive");
            sendBufferedRequest(auxRequestHeader, true);

            // read the challenge without recording it on the event
            responseHeader = readResponseHeader(true);

            // the proxy answered with a challenge
            if (responseHeader.getResponseStatus() == 407)
            {
              // The second token answers the proxy's challenge carried in this 407 header.
              NtlmAuthToken type3Token = NtlmAuthHandler.createNtlmResponse(responseHeader, settings);
              if (type3Token != null)
              {
                // Consumes the challenge body hidden, with close not requested, so the same
                // connection can carry the final message.
                receiveResponse(auxRequestHeader, responseHeader, false, true);

                // answer the challenge
                auxRequestHeader.removeField("Proxy-Authorization");
                auxRequestHeader.addField("Proxy-Authorization", type3Token.getScheme() + " " + Base64.encode(type3Token.getMessage().toByteArray()));
                sendBufferedRequest(auxRequestHeader, true);

                responseHeader = readResponseHeader(false);
                if (responseHeader.getResponseStatus() != 407)
                  return true;
              }
            }
          }
        }
      }
    }
    catch (Throwable err)
    {
      // sneakyThrow never returns; writing throw lets the compiler see that this path ends.
      throw sneakyThrow(err);
    }

    // Reached when no settings exist, no authentication is required or every attempt still got a
    // 407.
    return false;
  }

  //-------------------------------------------------------------------------------------------------
  public final void sendRequest(Fields requestHeader, boolean hidden) throws ProxyException, IOException
  {
    // A reused connection that has dropped is reopened once through isRetryable; otherwise the
    // send fails before anything is written.
    if (reusable && !connection.isConnected())
      if (!isRetryable())
        throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");

    // Only a Transfer-Encoding value equal to chunked, ignoring case, selects chunk decoding.
    boolean chunked = requestHeader.getField("Transfer-Encoding") != null && requestHeader.getField("Transfer-Encoding").equalsIgnoreCase("chunked");

    // buffer the request body if asked, unless it is hidden or too large
    boolean bufferRequest = this.event.isBufferRequestBody() && !hidden;

    // Content-length: numeric or absent for HTTP/1.0; with HTTP/1.1, may be 'Transfer-Encoding: chunked' which overrides additionally
    long contentLength = requestHeader.getLongField("Content-Length", 0L);
    if (bufferRequest)
    {
      // Chunked requests are checked with this value still 0, so only a declared length can turn
      // buffering off here.
      if (contentLength > maxBufferedBytes)
      {
        System.err.println("Requested to buffer request body but it is too large (" + contentLength + ") for " + event);
        bufferRequest = false;
      }
    }

    InputStream sourceStream = null;
    OutputStream destStream = null;

    if (chunked) // start with the case it is chunked
    {
      // The decoder ends the body, so the length is set to Long.MAX_VALUE and the loop below stops
      // when read returns -1.
      sourceStream = new ChunkedInputStream(remoteInput);
      contentLength = Long.MAX_VALUE;
    }
    else
    {
      if (contentLength > 0)
        sourceStream = remoteInput;
    }

    // When buffering, the header waits so sendBufferedRequest can set Content-Length to the
    // buffered size.
    if (!bufferRequest)
      writeRequestHeader(requestHeader, hidden);
      // at this point, request header was sent

    if (sourceStream != null)
    {
      int toRead;
      OutputStream destBytes = null;

      if (bufferRequest)
      {
        // store the document in order to examine it later, and send it at the end
        destBytes = new ByteArrayOutputStream((int) Math.min(contentLength, maxBufferedBytes));
      }
      else
      {
        // stream the body straight to the server
        if (chunked)
          destStream = new ChunkedOutputStream(new ProxyOutputStream(connection.getOutputStream()));
        else if (contentLength > 0)
          destStream = new ProxyOutputStream(connection.getOutputStream());
      }

      long soFar = 0;
      // Reads are capped at bufferSize: a 60000-byte body arrives as 28960, 28960 and 2080 bytes;
      // an early -1 ends the loop with soFar below the declared length.
      while (soFar < contentLength)
      {
        toRead = (int) Math.min(contentLength - soFar, bufferSize);
        int read = sourceStream.read(this.buffer, 0, toRead);
        if (read == -1)
          break;

        soFar += read;

        if (!hidden)
        {
          // Listeners get the shared array, which the next read overwrites, so its contents hold
          // only during the callback.
          this.event.setReceivingBuffer(this.buffer);
          this.event.setReceivingBufferLength(read);
          this.event.setRequestSize(soFar);

          proxyServer.fireRequestBody(this.event);
        }

        if (bufferRequest)
          destBytes.write(this.buffer, 0, read);
        else
          destStream.write(this.buffer, 0, read);
      }

      if (bufferRequest)
      {
        // The complete body is placed on the event, where sendBufferedRequest reads it back.
        destBytes.close();
        byte[] data = ((ByteArrayOutputStream) destBytes).toByteArray();
        this.event.setReceivingBuffer(data);
        this.event.setReceivingBufferLength(data.length);
      }
      else if (!hidden)
      {
        // the body was streamed, nothing is kept
        this.event.setReceivingBuffer(null);
        this.event.setReceivingBufferLength(0);
      }

      if (!hidden)
      {
        // record sent data
        this.event.setRequestSize(soFar);
        this.event.setRequestTime(System.currentTimeMillis());

        // fireRequest runs once per call, after the whole body has been read.
        proxyServer.fireRequest(this.event);
      }
    }
    else if (!hidden)
    {
      // there was no request body
      this.event.setRequestSize(0);
      this.event.setReceivingBuffer(null);
      this.event.setReceivingBufferLength(0);
      this.event.setRequestTime(System.currentTimeMillis());

      proxyServer.fireRequest(this.event);
    }

    if (bufferRequest)
      sendBufferedRequest(this.event.getRequestHeader(), hidden);
    else
    {
      // finish sending request
      if (destStream != null)
        destStream.close();
      connection.getOutputStream().flush();
    }
  }

  //-------------------------------------------------------------------------------------------------
  private void sendBufferedRequest(Fields requestHeader, boolean hidden) throws ProxyException, IOException
  {
    boolean chunked = requestHeader.getField("Transfer-Encoding") != null && requestHeader.getField("Transfer-Encoding").equalsIgnoreCase("chunked");

    // The stored array may be longer than the recorded length, e.g. the 28960-byte shared buffer
    // with length 100; it is trimmed to 100 bytes before sending.
    byte[] data = this.event.getReceivingBuffer();
    if (data != null && data.length != this.event.getReceivingBufferLength())
    {
      byte[] correctData = new byte[this.event.getReceivingBufferLength()];
      System.arraycopy(data, 0, correctData, 0, this.event.getReceivingBufferLength());
      data = correctData;
    }

    // Content-Length is replaced by the buffered size, 100 in that example; chunked requests keep
    // their framing and get no length.
    if (!chunked && data != null) // set the Content-Length to the buffered size
    {
      int length = data.length;
      requestHeader.removeField("Content-Length");
      requestHeader.addField("Content-Length", "" + length);
    }
    writeRequestHeader(requestHeader, hidden);

    OutputStream destBytes = null;

    if (data != null)
    {
      // send the buffered body, counting the bytes written
      CountingOutputStream loggingBytes = new CountingOutputStream(connection.getOutputStream());
      if (chunked)
        destBytes = new ChunkedOutputStream(new ProxyOutputStream(loggingBytes));
      else
        destBytes = new ProxyOutputStream(loggingBytes);

      destBytes.write(data, 0, data.length);

      this.event.setRequestSize((int) loggingBytes.getCount());
    }
    else // there was no request body
      this.event.setRequestSize(0);

    // The request time is taken when the body has been written, before the stream is closed.
    this.event.setRequestTime(System.currentTimeMillis());

    if (destBytes != null)
      destBytes.close();

    connection.getOutputStream().flush();
  }

  //-------------------------------------------------------------------------------------------------
  private void writeRequestHeader(Fields requestHeader, boolean hidden) throws ProxyException, IOException
  {
    // A failed write is retried only after isRetryable reopens the connection; since that clears
    // reusable, a second failure is thrown, so at most two attempts are made.
    while (true)
    {
      try
      {
        // A fresh counter for each attempt keeps the recorded header size to the attempt that
        // succeeded.
        CountingOutputStream loggingBytes = new CountingOutputStream(connection.getOutputStream());
        requestHeader.write(loggingBytes);
        if (!hidden)
          this.event.setRequestHeaderSize((int) loggingBytes.getCount());
        break;
      }
      catch (IOException ex)
      {
        if (isRetryable())
          continue;
        else
          throw ex;
      }
    }
  }

  //-------------------------------------------------------------------------------------------------
  private boolean isRetryable() throws ProxyException, IOException
  {
    // Only a reusable AbstractEndpointHandler connection can be retried, and trying also performs
    // the reconnect.
    if (reusable && (connection instanceof AbstractEndpointHandler))
      return reconnect();
    else
      return false;
  }

  //-------------------------------------------------------------------------------------------------
  private boolean reconnect() throws ProxyException, IOException
  {
    // Disconnects and connects again for this event, returning false when the connection type
    // can't be reopened.
    if (connection instanceof AbstractEndpointHandler)
    {
      // reopen the connection to the remote server
      AbstractEndpointHandler keepAlive = (AbstractEndpointHandler) this.connection;
      keepAlive.disconnect();
      keepAlive.connect(this.event);
      this.reusable = false; // make sure we do not call it again
      return true;
    }
    else
      return false;
  }

  //-------------------------------------------------------------------------------------------------
  // reads a response header (Status-Line CRLF <fields> CRLF) from the server
  public final HttpFields readResponseHeader(boolean hidden) throws IOException
  {
    // Wraps the server input to count header bytes and capture the response time.
    ResponseInputStream inputStream = new ResponseInputStream(connection.getInputStream());
    HttpFields responseHeader = new HttpFields();

    try
    {
      // An incomplete header is skipped and reading starts again, until a complete one is read.
      boolean responseComplete = responseHeader.read(inputStream);
      while (!responseComplete)
      {
        inputStream.skipIncompleteHeader();
        responseComplete = responseHeader.read(inputStream);
      }
    }
    catch (EOFException err)
    {
      // An EOFException before any complete header means the server dropped the connection.
      throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending response header");
    }

    // loop in case the server returns multiple continue responses
    while (responseHeader.getResponseStatus() == 100)
    {
      // send the HTTP/1.1 100 Continue to the client to notify
      // that the client is allowed to continue to send data
      responseHeader.write(clientOutput);
      // The client sees each 100 Continue right away so it can go on sending its body.
      clientOutput.flush();

      String oldFirstReponseLine = responseHeader.getFirstLine();

      inputStream.beginNextHeader();

      responseHeader = new HttpFields();
      responseHeader.read(inputStream);

      // Each new header records the status line of the 100 Continue before it, so the final header
      // holds the last one.
      responseHeader.addField("X-Charles-Received-Continue", "" + oldFirstReponseLine);
    }

    // Stored even when hidden, which lets handleProxyAuthentication and processRequest read the
    // last header from the event; size and time are recorded only when not hidden.
    this.event.setResponseHeader(responseHeader);
    if (!hidden)
    {
      this.event.setResponseHeaderSize((int) inputStream.getCount());
      this.event.setResponseTime(inputStream.getResponseTime());
    }

    return responseHeader;
  }

  //-------------------------------------------------------------------------------------------------
  public final boolean receiveResponse(HttpFields requestHeader, HttpFields responseHeader, boolean requestCloseConnection, boolean hidden) throws ProxyException, IOException
  {
    if (!hidden)
      proxyServer.fireResponseHeader(event);

    InputStream sourceStream = null;
    OutputStream destStream = null;
    // The code treats -1 as no Content-Length field.
    long contentLength = responseHeader.getLongField("Content-Length");

    // Counts raw bytes from the server; this count gives the response size and shows whether any
    // body has arrived yet.
    CountingInputStream loggingInput = new CountingInputStream(connection.getInputStream());
    sourceStream = loggingInput;

    boolean closeConnection;
    // Server mode looks only at Connection; proxy mode prefers Proxy-Connection and falls back to
    // Connection.
    if (!proxyMode)
      closeConnection = responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Close");
    else
    {
      if (responseHeader.getField("Proxy-Connection") != null)
        closeConnection = responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Close");
      else
        closeConnection = responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Close");
    }

    // if not working in transparent mode and request was simple HTTP/1.0, force close
    if (!transparent && !(requestHeader.getHttpVersion() >= 1.1))
      closeConnection = true;
    else if (((requestHeader.getHttpVersion() >= 1.1) && (responseHeader.getHttpVersion() >= 1.1)))
    {
      // both sides are HTTP/1.1, keep-alive is the default
    }
    else
    {
      // HTTP/1.0 on either side: keep alive only if the response asks for it
      boolean clientAllowedKeepAlive;
      // E.g. a transparent HTTP/1.0 client, or an HTTP/1.1 client with an HTTP/1.0 response, keeps
      // the connection only when the response explicitly says Keep-alive.
      if (!proxyMode)
        clientAllowedKeepAlive = responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Keep-alive");
      else
        clientAllowedKeepAlive = responseHeader.getField("Proxy-Connection") != null && responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Keep-alive");

      if (!clientAllowedKeepAlive)
        closeConnection = true;
    }

    boolean chunkBody = false;
    boolean chunkOutput = false;
    // Chunked output to the client needs both the request and the relayed response at HTTP/1.1.
    boolean clientChunkBody = requestHeader.getHttpVersion() >= 1.1 && responseHeader.getHttpVersion() >= 1.1; // chunked output is possible for HTTP/1.1

    String encoding = responseHeader.getField("Transfer-Encoding");
    if (encoding != null && encoding.equalsIgnoreCase("chunked"))
    {
      // The decoder strips the server's chunk framing; output is chunked again for the client.
      sourceStream = new ChunkedInputStream(loggingInput);
      chunkOutput = true;
      chunkBody = true;
    }

    // These statuses and HEAD carry no body whatever the headers say, so the length becomes 0 and
    // any chunked framing is ignored.
    if (responseHeader.getResponseStatus() == 304  || // not modified
        responseHeader.getResponseStatus() == 204  || // no content
        responseHeader.getResponseStatus() == 205  || // reset content
        (responseHeader.getResponseStatus() / 100 == 1) || // informational
        ((this.event.getMethod() != null) && (this.event.getMethod().equalsIgnoreCase("HEAD"))))
    {
      contentLength = 0;
      clientChunkBody = false;
      sourceStream = loggingInput;
      chunkBody = false;
      chunkOutput = false;
    }

    // A body with no length and no chunking lasts until the server closes, so the connection can't
    // be reused.
    if (chunkBody)
      contentLength = -1; // well-formed chunked: content length unknown (doesn't matter)
    else if ((contentLength == -1))
    {
      // no length and not chunked: the body ends when the connection closes
      if (!closeConnection)
        closeConnection = true;
    }

    if (contentLength != -1)
      sourceStream = new LengthLimitedInputStream(sourceStream, contentLength);

    boolean expandEncoding = false;
    String contentEncoding = responseHeader.getField("Content-Encoding");

    // A content-encoded response to an HTTP/1.0 client is decoded unless transparent or hidden.
    if (contentEncoding != null && !transparent && requestHeader.getHttpVersion() <= 1.0 && !hidden)
      this.event.setWantResponseBodyDecoded();

    boolean bufferResponse = this.event.isBufferResponseBody() && !hidden;
    // Buffering rewrites the header as for a decoded body, chunked or close-delimited, whether or
    // not decoding happens.
    if (bufferResponse)
    {
      if (contentLength > maxBufferedBytes)
      {
        System.err.println("Requested to buffer response body but it is too large (" + contentLength + ") for " + event);
        bufferResponse = false;
      }
      else
        expandEncoding = true;
    }

    // Keeps the raw stream so bytes left after a decoder stops can be drained from the connection.
    InputStream origStream = sourceStream;

    if (contentEncoding != null && this.event.isWantResponseBodyDecoded())
    {
      // Only gzip, x-gzip, compress and x-compress are decoded; other encodings pass through
      // unchanged and are not marked decoded.
      if (contentEncoding.equalsIgnoreCase("gzip") || contentEncoding.equalsIgnoreCase("x-gzip")) // gzip-encoded response
      {
        sourceStream = new GZIPInputStream(sourceStream);
        expandEncoding = true;
        this.event.setResponseBodyDecoded(true);
      }
      else if (contentEncoding.equalsIgnoreCase("compress") || contentEncoding.equalsIgnoreCase("x-compress")) // compress-encoded response
      {
        sourceStream = new CompressInputStream(sourceStream);
        expandEncoding = true;
        this.event.setResponseBodyDecoded(true);
      }
    }

    if (bufferResponse)
    {
      // store the document in order to examine it later, and send it at the end
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength : 1024);
      int read = sourceStream.read(this.buffer, 0, bufferSize);

      while (read != -1)
      {
        this.event.setReceivingBuffer(this.buffer);
        this.event.setReceivingBufferLength(read);
        // The reported size is raw bytes read from the server, not decoded bytes.
        this.event.setResponseSize(loggingInput.getCount());

        proxyServer.fireResponseBody(this.event);

        buffer.write(this.buffer, 0, read);
        read = sourceStream.read(this.buffer, 0, bufferSize);
      }

      // drain whatever is left of the raw body
      while ((read = origStream.read(this.buffer, 0, bufferSize)) != -1) ;

      byte[] data = buffer.toByteArray();
      this.event.setReceivingBuffer(data);
      this.event.setReceivingBufferLength(buffer.size());

      this.event.setResponseSize(loggingInput.getCount());
      this.event.setEndTime(System.currentTimeMillis());

      proxyServer.fireResponse(this.event);
    }

    // Changes go to a clone so the header recorded on the event stays as received.
    HttpFields modifiedResponseHeader = (HttpFields) this.event.getResponseHeader().clone();

    // Chunk framing is added back below only when chunkOutput is set.
    if (chunkBody)
      modifiedResponseHeader.removeField("Transfer-Encoding");

    if (this.event.isResponseBodyDecoded())
    {
      // there was a content encoding requiring decoding
      modifiedResponseHeader.removeField("Content-Encoding");
    }

    // Server NTLM challenges are turned into proxy challenges so the client negotiates with this
    // proxy.
    if (!transparent)
    {
      // turn a server NTLM challenge into a proxy challenge for the client
      String[] fields = null;
      if (modifiedResponseHeader.getField("WWW-Authenticate") != null)
      {
        fields = modifiedResponseHeader.getFieldValues("WWW-Authenticate");
        if (fields != null && NtlmAuthHandler.hasNtlmChallenge(fields))
        {
          for (int i = 0; i < fields.length; i++)
            modifiedResponseHeader.addField("Proxy-Authenticate", fields[i]);
          modifiedResponseHeader.removeField("WWW-Authenticate");

          // time to switch to proxy authentication
          if (this.event.getProtocolVersion() != null)
            modifiedResponseHeader.setFirstLine(this.event.getProtocolVersion() + " 407 Proxy Authentication Required");
          else
            modifiedResponseHeader.setFirstLine("HTTP/1.0 407 Proxy Authentication Required");

          if (NtlmAuthHandler.hasNtlmAuthorizationValue(fields))
            closeConnection = false; // NTLM needs the connection kept open
        }
      }

      // keep the connection open for an NTLM proxy challenge
      if (proxyMode)
      {
        if (modifiedResponseHeader.getField("Proxy-Authenticate") != null)
        {
          fields = modifiedResponseHeader.getFieldValues("Proxy-Authenticate");
          if (fields != null && NtlmAuthHandler.hasNtlmAuthorizationValue(fields))
            closeConnection = false;
        }
      }
    }

    // The body length changes, e.g. 500 gzip bytes decoded to 2000: an HTTP/1.1 client gets
    // chunked output, an HTTP/1.0 client gets no Content-Length and a closed connection to mark
    // the end.
    if (expandEncoding)
    {
      if (clientChunkBody)
      {
        chunkOutput = true;
      }
      else
      {
        // the length changes, so remove it and end the body by closing the connection
        chunkOutput = false;
        if (contentLength != -1)
          modifiedResponseHeader.removeField("Content-Length");
        closeConnection = true;
      }
    }

    if (chunkOutput)
    {
      // remove the content-length field because it is wrong for chunked mode
      if (contentLength != -1)
        modifiedResponseHeader.removeField("Content-Length");

      modifiedResponseHeader.addField("Transfer-Encoding", "chunked");
    }

    // The client's own request to close overrides every keep-alive decision above.
    if (requestCloseConnection)
      closeConnection = true;

    // Any received connection fields are replaced with one value, sent as Connection when
    // transparent and as Proxy-Connection otherwise.
    modifiedResponseHeader.removeField("Connection");
    modifiedResponseHeader.removeField("Proxy-Connection");

    if (closeConnection)
    {
      if (transparent)
        modifiedResponseHeader.addField("Connection", "Close");
      else
        modifiedResponseHeader.addField("Proxy-Connection", "Close");
    }
    else
    {
      if (transparent)
        modifiedResponseHeader.addField("Connection", "Keep-alive");
      else
        modifiedResponseHeader.addField("Proxy-Connection", "Keep-alive");
    }

    ChunkWriter output = this.clientOutput;
    // Hidden exchanges read the body fully but write it to a discarding stream.
    if (hidden)
      output = new ChunkWriter(new NullOutputStream()); // hide retrieving for NTLM authentication

    destStream = new ProxyOutputStream(output);

    if (chunkOutput)
      destStream = new ChunkedOutputStream(destStream);

    boolean errorReceivingResponseBody = false;

    if (!bufferResponse)
    {
      // send the header, then stream the body
      modifiedResponseHeader.write(output);
      output.flush();

      // The header is already flushed; body chunks follow as they arrive.
      int read = sourceStream.read(this.buffer, 0, bufferSize);

      while (read != -1)
      {
        if (!hidden)
        {
          this.event.setReceivingBuffer(this.buffer);
          this.event.setReceivingBufferLength(read);
          this.event.setResponseSize(loggingInput.getCount());

          proxyServer.fireResponseBody(this.event);
        }

        try
        {
          destStream.write(this.buffer, 0, read);
          // A short read or an empty input flushes right away, so partial data reaches the client
          // without waiting for a full buffer.
          if (read != bufferSize || sourceStream.available() == 0)
            destStream.flush();
        }
        catch (IOException err)
        {
          // A failed write is rethrown only when no bytes have yet been read from the server;
          // otherwise it is recorded and the loop stops.
          if (loggingInput.getCount() != 0)
            errorReceivingResponseBody = true;
          else
            throw err;

          break;
        }

        read = sourceStream.read(this.buffer, 0, bufferSize);
      }

      // drain whatever is left of the raw body
      if (!errorReceivingResponseBody)
      {
        while ((read = origStream.read(this.buffer, 0, bufferSize)) != -1) ;
      }

      if (!hidden)
      {
        this.event.setReceivingBuffer(null);
        this.event.setReceivingBufferLength(0);

        this.event.setResponseSize(loggingInput.getCount());
        this.event.setEndTime(System.currentTimeMillis());

        proxyServer.fireResponse(this.event);
      }
    }
    else
    {
      modifiedResponseHeader.write(output);
      output.flush();

      try
      {
        // The buffered body, possibly decoded, is written in one call after the header.
        destStream.write(this.event.getReceivingBuffer(), 0, this.event.getReceivingBufferLength());
      }
      catch (IOException err)
      {
        if (loggingInput.getCount() != 0)
          errorReceivingResponseBody = true;
        else
          throw err;
      }
    }

    try
    {
      // A failure while closing the client stream only forces the connection to close.
      destStream.close();
    }
    catch (IOException err)
    {
      closeConnection = true;
    }

    if (errorReceivingResponseBody)
    {
      closeConnection = true;
      // The client stopped reading, so the exchange is reported as an exception and the connection
      // is closed.
      this.event.setException(new ProxyException("Client closed connection before receiving entire response"));
      proxyServer.fireTransactionException(this.event);
    }
    else
    {
      // a trailing CRLF after the response is tolerated, anything else closes the connection
      InputStream originalInput = connection.getInputStream();
      // Bytes still waiting after the response would corrupt the next exchange; exactly a CR LF
      // pair is tolerated and anything else closes the connection.
      if (originalInput.available() > 0)
      {
        if (originalInput.available() == 2)
        {
          // Reads up to the whole buffer so the extra bytes can be checked and logged.
          int read = originalInput.read(this.buffer, 0, this.buffer.length);
          if (read != 2 || this.buffer[0] != '\r' || this.buffer[1] != '\n')
          {
            if (read > 0)
              System.err.println("ProxyHttp: " + this.event + ": extra " + read + " bytes after response, closing: " + new String(this.buffer, 0, read));
            closeConnection = true;
          }
        }
        else
        {
          int read = originalInput.read(this.buffer, 0, this.buffer.length);
          System.err.println("ProxyHttp: " + this.event + ": extra data (" + read + ") after response, closing: " + new String(this.buffer, 0, read));
          closeConnection = true;
        }
      }
    }

    // Fired once per visible exchange after the body and the leftover checks are done.
    if (!hidden)
      proxyServer.fireTransactionComplete(this.event);

    // True tells the caller to close the connection; false allows the next request on it.
    return closeConnection;
  }

  //-------------------------------------------------------------------------------------------------
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to a type variable is erased, so any Throwable passes unchanged and a checked
    // exception leaves a method that doesn't declare it.
    throw (T) thrown;
  }
}
