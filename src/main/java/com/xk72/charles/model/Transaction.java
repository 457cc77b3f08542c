/*
 * Holds one proxied exchange: request and response headers and bodies, addresses, ports, timings,
 * sizes, a progress status and a list of linked referee transactions. Each body lives either in a
 * plain byte array or in a transient BodyBuffer holder. The getters prefer the holder, the setters
 * drop it, and serialization and cloning convert between the two forms. Only file is serialized;
 * path and query are transient, rebuilt from file by setFile and kept in step with it by
 * rebuildFile. The decoding getters undo the canonical Content-Encoding unless the matching
 * decoded flag is set, and referee changes fire model-changed events.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.ContentDecoders;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Transaction extends ModelNode implements Timed, Cloneable {

  private static final long serialVersionUID = -8299564089223892536L;

  private String scheme;

  private String protocolVersion;

  private String protocol;

  private String host;

  /**
   * -1 means no explicit port: toString then omits it, and toURL passes -1 to URL.
   */
  private int port = -1;

  /**
   * Port used by toLocation; readObject fills it from port while it is still -1.
   */
  private int actualPort = -1;

  /**
   * Derived from file and not serialized; readObject restores it through setFile.
   */
  private transient String path;

  private transient String query;

  /**
   * path plus "?" plus query, e.g. "/a?b=1"; the only URL part that is serialized.
   */
  private String file;

  private InetAddress remoteAddress;

  private InetAddress clientAddress;

  private int clientPort;

  private int clientLocalPort;

  private int remoteLocalPort;

  private long transactionStart;

  private long transactionEnd;

  private long transactionRequest;

  private long transactionResponse;

  private Fields requestHeader;

  private byte[] requestBody;

  /**
   * readObject moves a nonzero value into requestSizeLong when that field is zero; the size
   * getters read only the long.
   */
  private int requestSize;

  private long requestSizeLong;

  private int requestHeaderSize;

  private Fields responseHeader;

  private byte[] responseBody;

  private int responseSize;

  private long responseSizeLong;

  private int responseHeaderSize;

  private Exception exception;

  private int status;

  /**
   * Null until the first addReferee; getReferees returns an empty list in that case.
   */
  private List referees;

  // set when the body has already been decoded
  private boolean requestBodyDecoded;

  private boolean responseBodyDecoded;

  // notes are persisted
  private String notes;

  /**
   * When non-null, this holder is the body and requestBody stays null, except briefly inside
   * writeObject.
   */
  transient BodyBuffer requestBodyHolder;

  transient BodyBuffer responseBodyHolder;

  transient long timestamp;

  public Transaction() {
    super();
  }

  /**
   * Releases the body buffers after the superclass clears its own state.
   */
  public void clear() {
    super.clear();

    if (requestBodyHolder != null)
      requestBodyHolder.release();
    if (responseBodyHolder != null)
      responseBodyHolder.release();
  }

  /**
   * The holders are transient, so their bytes are copied into the array fields just long enough
   * for defaultWriteObject to write them out.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    if (requestBodyHolder != null)
      requestBody = requestBodyHolder.getBytes();
    if (responseBodyHolder != null)
      responseBody = responseBodyHolder.getBytes();
    out.defaultWriteObject();

    // drop the copies made for serialization
    if (requestBodyHolder != null)
      requestBody = null;
    if (responseBodyHolder != null)
      responseBody = null;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // wrap raw body bytes in a buffer unless they should stay plain arrays

    if (requestBody != null && !BodyBuffer.shouldKeepArray(requestBody)) {
      requestBodyHolder = new BodyBuffer(requestBody);
      requestBody = null;
    }

    if (responseBody != null && !BodyBuffer.shouldKeepArray(responseBody)) {
      responseBodyHolder = new BodyBuffer(responseBody);
      responseBody = null;
    }

    // recalculate other transient stuff
    setFile(file);

    // migration code
    if (actualPort == -1)
      actualPort = port;

    // Only when the long is still zero does a nonzero int size move into it, e.g. requestSize 512
    // becomes requestSizeLong 512 and the int is reset to 0.
    if (requestSizeLong == 0 && requestSize != 0) {
      requestSizeLong = requestSize;
      requestSize = 0;
    }
    if (responseSizeLong == 0 && responseSize != 0) {
      responseSizeLong = responseSize;
      responseSize = 0;
    }
  }

  public byte[] getRequestBody() {
    if (requestBodyHolder != null)
      return requestBodyHolder.getBytes();
    else
      return requestBody;
  }

  /**
   * Folds the x- aliases case-insensitively, e.g. "X-GZIP" becomes "gzip". Any other value, such
   * as "br", is returned unchanged. Returns null when there is no header or no Content-Encoding
   * field.
   */
  private static String canonicalEncoding(Fields fields) {
    if (fields != null) {
      String e = fields.getField("Content-Encoding");
      if (e != null) {
        if (e.equalsIgnoreCase("gzip") || e.equalsIgnoreCase("x-gzip"))
          return "gzip";
        if (e.equalsIgnoreCase("compress") || e.equalsIgnoreCase("x-compress"))
          return "compress";
        if (e.equalsIgnoreCase("deflate") || e.equalsIgnoreCase("x-deflate"))
          return "deflate";
        return e;
      }
    }

    return null;
  }

  public String getRequestContentEncoding() {
    return canonicalEncoding(requestHeader);
  }

  private boolean needsRequestDecoding() {
    return getRequestContentEncoding() != null && !requestBodyDecoded;
  }

  /**
   * Decodes afresh on every call; nothing is cached. Raw bytes are returned when there is no
   * encoding or when the body is flagged as already decoded.
   */
  public synchronized byte[] getDecodedRequestBody() throws IOException {
    if (needsRequestDecoding()) {
      byte[] requestBodyBytes = getRequestBody();
      if (requestBodyBytes != null) {
        return ContentDecoders.decodeBytes(requestBodyBytes, getRequestContentEncoding());
      } else
        return null;
    } else
      return getRequestBody();
  }

  /**
   * Counts by decoding the whole body, e.g. a 300-byte gzip body that inflates to 1200 bytes gives
   * 1200. A decode failure gives 0. Without an encoding the recorded size is returned, not the
   * array length.
   */
  public long getDecodedRequestSize() {
    if (getRequestContentEncoding() != null) {
      try {
        byte[] decoded = getDecodedRequestBody();
        if (decoded == null)
          return 0;
        return decoded.length;
      } catch (IOException ioex) {
        // can't decode it
        return 0;
      }
    } else
      return getRequestSize();
  }

  /**
   * Streams from the holder if present, otherwise from the plain array; null when there is no
   * body.
   */
  public synchronized InputStream getRequestBodyStream() {
    if (requestBodyHolder != null)
      return requestBodyHolder.getInputStream();
    else if (requestBody != null)
      return new ByteArrayInputStream(requestBody);
    else
      return null;
  }

  /**
   * Wraps the raw stream in a decoder under the same rule as getDecodedRequestBody.
   */
  public synchronized InputStream getDecodedRequestBodyStream() throws IOException {
    String encoding = getRequestContentEncoding();
    if (encoding != null && !requestBodyDecoded) {
      InputStream in = getRequestBodyStream();
      if (in != null)
        return ContentDecoders.wrapDecoder(in, encoding);
      else
        return null;
    } else
      return getRequestBodyStream();
  }

  /**
   * A non-null array counts as a body even if it is empty; a holder decides through hasData.
   */
  public synchronized boolean hasRequestBody() {
    if (requestBodyHolder != null)
      return requestBodyHolder.hasData();
    else if (requestBody != null)
      return true;
    else
      return false;
  }

  public synchronized byte[] getResponseBody() {
    if (responseBodyHolder != null)
      return responseBodyHolder.getBytes();
    else
      return responseBody;
  }

  public String getResponseContentEncoding() {
    return canonicalEncoding(responseHeader);
  }

  private boolean needsResponseDecoding() {
    return getResponseContentEncoding() != null && !responseBodyDecoded;
  }

  /**
   * Same rules as getDecodedRequestBody, applied to the response body, header and flag.
   */
  public synchronized byte[] getDecodedResponseBody() throws IOException {
    if (needsResponseDecoding()) {
      byte[] b = getResponseBody();
      if (b != null) {
        return ContentDecoders.decodeBytes(b, getResponseContentEncoding());
      } else
        return null;
    } else
      return getResponseBody();
  }

  /**
   * Decodes the whole response to measure it; 0 on failure or when there is no body.
   */
  public long getDecodedResponseSize() {
    if (getResponseContentEncoding() != null) {
      try {
        byte[] decoded = getDecodedResponseBody();
        if (decoded == null)
          return 0;
        return decoded.length;
      } catch (IOException ioex) {
        return 0;
      }
    } else
      return getResponseSize();
  }

  public synchronized InputStream getResponseBodyStream() {
    if (responseBodyHolder != null)
      return responseBodyHolder.getInputStream();
    else if (responseBody != null)
      return new ByteArrayInputStream(responseBody);
    else
      return null;
  }

  public synchronized InputStream getDecodedResponseBodyStream() throws IOException {
    String encoding = getResponseContentEncoding();
    if (encoding != null && !responseBodyDecoded) {
      InputStream in = getResponseBodyStream();
      if (in != null)
        return ContentDecoders.wrapDecoder(in, encoding);
      else
        return null;
    } else
      return getResponseBodyStream();
  }

  /**
   * Same test as hasRequestBody, applied to the response body.
   */
  public boolean hasResponseBody() {
    if (responseBodyHolder != null)
      return responseBodyHolder.hasData();
    else if (responseBody != null)
      return true;
    else
      return false;
  }

  /**
   * Takes the last path segment out of file, so the query is kept: path "/a/b.html" with file
   * "/a/b.html?x=1" gives i = 2 and returns "b.html?x=1".
   */
  public String getFileName() {
    if (path != null && file != null) {
      int i = path.lastIndexOf('/');
      return file.substring(i + 1);
    } else
      return file;
  }

  public String toString() {
    StringBuffer str = new StringBuffer();
    if (protocol != null) {
      str.append(protocol);
      str.append("://");
    }
    str.append(host);
    if (port != -1) {
      str.append(":");
      str.append(port);
    }

    if (file != null)
      str.append(file);

    return str.toString();
  }

  public URL toURL() throws MalformedURLException {
    // A null file becomes an empty string; port -1 leaves the URL without an explicit port.
    return new URL(protocol, host, port, file != null ? file : "");
  }

  public URL toURLWithPort() throws MalformedURLException {
    URL url = toURL();
    url = UrlPorts.withDefaultPort(url);
    return url;
  }

  /**
   * URL.getPort gives -1 when the URL has no explicit port, and setFile splits the query out of
   * the file.
   */
  public void setURL(URL e) {
    setProtocol(e.getProtocol());
    setHost(e.getHost());
    setPort(e.getPort());
    setFile(e.getFile());
  }

  public Location toLocation() {
    // Uses actualPort rather than port, and the separate path and query.
    return new Location(protocol, host, getActualPort(), path, query);
  }

  public boolean isHttp() {
    return protocol != null && (protocol.equals("http") || protocol.equals("https"));
  }

  /**
   * 0 unless the response header is an HttpFields.
   */
  public int getResponseStatus() {
    if (responseHeader != null && (responseHeader instanceof HttpFields))
      return ((HttpFields) responseHeader).getResponseStatus();
    else
      return 0;
  }

  /**
   * null when there is no HTTP response header or its first line fails to parse.
   */
  public String getResponseProtocolVersion() {
    if (responseHeader != null && (responseHeader instanceof HttpFields)) {
      try {
        return ((HttpFields) responseHeader).parseResponseFirstLine().getProtocolVersion();
      } catch (ProxyException e) {
        // ignore
        return null;
      }
    }

    return null;
  }

  /**
   * Object.clone copies the fields; deepClone then gives the copy its own headers, referee list
   * and bodies.
   */
  public Object clone() {
    Transaction clone;

    try {
      clone = (Transaction) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Clone Not Supported");
    }

    clone.deepClone();

    return clone;
  }

  /**
   * The referee list is a new list holding the same Transaction objects.
   */
  protected void deepClone() {
    super.deepClone();

    if (requestHeader != null)
      requestHeader = (Fields) requestHeader.clone();

    if (responseHeader != null)
      responseHeader = (Fields) responseHeader.clone();

    if (referees != null)
      referees = new ArrayList(referees);

    // copy the bodies into plain arrays, detached from the buffers
    requestBody = getRequestBody();

    requestBodyHolder = null;
    // The extra clone keeps the copy's array separate even when the bytes came straight from the
    // plain field.
    if (requestBody != null)
      requestBody = (byte[]) requestBody.clone();

    responseBody = getResponseBody();

    responseBodyHolder = null;
    if (responseBody != null)
      responseBody = (byte[]) responseBody.clone();
  }

  public long getStartTime() {
    return transactionStart;
  }

  public void setStartTime(long e) {
    this.transactionStart = e;
  }

  public long getEndTime() {
    return transactionEnd;
  }

  public void setEndTime(long e) {
    this.transactionEnd = e;
  }

  public long getRequestTime() {
    return transactionRequest;
  }

  public void setRequestTime(long e) {
    this.transactionRequest = e;
  }

  public long getResponseTime() {
    return transactionResponse;
  }

  public void setResponseTime(long e) {
    this.transactionResponse = e;
  }

  public Fields getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(Fields requestHeader) {
    this.requestHeader = requestHeader;
  }

  /**
   * Dropping the holder makes the new array the body that the getters return.
   */
  public synchronized void setRequestBody(byte[] requestBody) {
    this.requestBody = requestBody;
    requestBodyHolder = null;
  }

  public Fields getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(Fields responseHeader) {
    this.responseHeader = responseHeader;
  }

  public synchronized void setResponseBody(byte[] responseBody) {
    this.responseBody = responseBody;
    responseBodyHolder = null;
  }

  public String getMethod() {
    return scheme;
  }

  public void setMethod(String scheme) {
    this.scheme = scheme;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int i) {
    port = i;
  }

  public int getActualPort() {
    return actualPort;
  }

  public void setActualPort(int actualPort) {
    this.actualPort = actualPort;
  }

  public String getPath() {
    return path;
  }

  /**
   * Rebuilds file so that it stays consistent with path and query.
   */
  public void setPath(String path) {
    this.path = path;
    rebuildFile();
  }

  /**
   * Joins the parts: path "/s" with query "a=1" gives "/s?a=1", a null path with query "a=1" gives
   * "?a=1", and both null give null.
   */
  private void rebuildFile() {
    if (path != null) {
      if (query != null)
        file = path + "?" + query;
      else
        file = path;
    } else if (query != null) {
      file = "?" + query;
    } else {
      file = null;
    }
  }

  public String getFile() {
    return file;
  }

  /**
   * Splits at the first "?": "/s?q=1?x" gives path "/s" and query "q=1?x". "/s?" gives an empty
   * query, so the rebuilt file is "/s?" again.
   */
  public void setFile(String file) {
    if (file != null) {
      int i;

      if ((i = file.indexOf('?')) != -1) {
        this.path = file.substring(0, i);
        this.query = file.substring(i + 1);
      } else {
        this.path = file;
        this.query = null;
      }
    } else {
      this.path = null;
      this.query = null;
    }

    rebuildFile();
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
    rebuildFile();
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  /**
   * The recorded size, not the length of the stored body.
   */
  public long getRequestSize() {
    return requestSizeLong;
  }

  public void setRequestSize(long requestSizeLong) {
    this.requestSizeLong = requestSizeLong;
  }

  public int getRequestHeaderSize() {
    return requestHeaderSize;
  }

  public void setRequestHeaderSize(int requestHeaderSize) {
    this.requestHeaderSize = requestHeaderSize;
  }

  public long getResponseSize() {
    return responseSizeLong;
  }

  public void setResponseSize(long responseSizeLong) {
    this.responseSizeLong = responseSizeLong;
  }

  public int getResponseHeaderSize() {
    return responseHeaderSize;
  }

  public void setResponseHeaderSize(int responseHeaderSize) {
    this.responseHeaderSize = responseHeaderSize;
  }

  public boolean isRequestBodyDecoded() {
    return requestBodyDecoded;
  }

  public void setRequestBodyDecoded(boolean requestBodyDecoded) {
    this.requestBodyDecoded = requestBodyDecoded;
  }

  public boolean isResponseBodyDecoded() {
    return responseBodyDecoded;
  }

  public void setResponseBodyDecoded(boolean responseBodyDecoded) {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  public void setRemoteAddress(InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Body size plus header size.
   */
  public long getTotalRequestSize() {
    return getRequestSize() + getRequestHeaderSize();
  }

  public long getTotalResponseSize() {
    return getResponseSize() + getResponseHeaderSize();
  }

  /**
   * Same sum, but with the decoded body size, so it may decode the whole body.
   */
  public long getTotalDecodedRequestSize() {
    return getDecodedRequestSize() + getRequestHeaderSize();
  }

  public long getTotalDecodedResponseSize() {
    return getDecodedResponseSize() + getResponseHeaderSize();
  }

  // status methods
  public static String statusName(int status) {
    // Codes are 0 and 20 to 90 in steps of ten; any other code, e.g. 10, gives "Unknown".
    switch (status) {
    case 0:
      return "Initialising";
    case 20:
      return "Sending request header";
    case 30:
      return "Sending request body";
    case 40:
      return "Waiting for response";
    case 50:
      return "Waiting for response body";
    case 60:
      return "Receiving response body";
    case 70:
      return "Received response body";
    case 80:
      return "Complete";
    case 90:
      return "Exception";
    default:
      return "Unknown";
    }
  }

  /**
   * Reverses statusName. null and "Unknown" both map to 0, so statusCode(statusName(10)) is 0. Any
   * other string throws.
   */
  public static int statusCode(String str) {
    if (str == null)
      return 0;
    else if (str.equals("Initialising"))
      return 0;
    else if (str.equals("Sending request header"))
      return 20;
    else if (str.equals("Sending request body"))
      return 30;
    else if (str.equals("Waiting for response"))
      return 40;
    else if (str.equals("Waiting for response body"))
      return 50;
    else if (str.equals("Receiving response body"))
      return 60;
    else if (str.equals("Received response body"))
      return 70;
    else if (str.equals("Complete"))
      return 80;
    else if (str.equals("Exception"))
      return 90;
    else if (str.equals("Unknown"))
      return 0;
    else
      throw new IllegalArgumentException("Unrecognized status string: " + str);
  }

  public static String statusDescription(int status) {
    // Longer texts for the same codes; note that 90 reads "Failed" here but "Exception" in
    // statusName.
    switch (status) {
    case 0:
      return "Initialising...";
    case 20:
      return "Sending request header...";
    case 30:
      return "Sending request body...";
    case 40:
      return "Sent request. Waiting for response...";
    case 50:
      return "Received response header. Waiting for response body...";
    case 60:
      return "Receiving response body...";
    case 70:
      return "Received response";
    case 80:
      return "Complete";
    case 90:
      return "Failed";
    default:
      return "Unknown";
    }
  }

  /**
   * Returns the internal list itself rather than a copy; the empty case is the immutable shared
   * empty list.
   */
  public synchronized List getReferees() {
    if (referees != null)
      return referees;
    else
      return Collections.EMPTY_LIST;
  }

  public synchronized void addReferee(Transaction referee) {
    if (referees == null)
      referees = new ArrayList();
    referees.add(referee);
    // The event carries the referee as its detail.
    fireModelListenerModelChanged(new ModelEvent(this, referee));
  }

  /**
   * Fires an event only if a matching element (by equals) was removed, and removes only the first
   * such element.
   */
  public synchronized void removeReferee(Transaction referee) {
    boolean e = false;

    if (referees != null)
      e = referees.remove(referee);

    if (e)
      fireModelListenerModelChanged(new ModelEvent(this, referee));
  }

  // convenience methods

  public String getDecodedRequestBodyAsString() {
    byte[] requestBody;
    try {
      // Falls back to the raw bytes when decoding fails.
      requestBody = getDecodedRequestBody();
    } catch (IOException ioex) {
      // can't decode easily
      requestBody = getRequestBody();
    }

    if (requestBody == null)
      return null;

    String encoding = null;
    // Uses the charset from the headers. With no charset, or one the platform does not support,
    // the platform default charset is used.
    if (requestHeader != null)
      encoding = ContentTypes.getCharset(requestHeader);
    if (encoding != null) {
      try {
        return new String(requestBody, encoding);
      } catch (UnsupportedEncodingException uex) {
        return new String(requestBody);
      }
    } else
      return new String(requestBody);
  }

  public String getDecodedResponseBodyAsString() {
    byte[] responseBody;

    // Same decode, fallback and charset rules as the request version.
    try {
      responseBody = getDecodedResponseBody();
    } catch (IOException ioex) {
      // can't decode easily
      responseBody = getResponseBody();
    }

    if (responseBody == null)
      return null;

    String encoding = null;

    if (responseHeader != null)
      encoding = ContentTypes.getCharset(responseHeader);

    if (encoding != null) {
      try {
        return new String(responseBody, encoding);
      } catch (UnsupportedEncodingException uex) {
        return new String(responseBody);
      }
    } else
      return new String(responseBody);
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public InetAddress getClientAddress() {
    return clientAddress;
  }

  public void setClientAddress(InetAddress clientAddress) {
    this.clientAddress = clientAddress;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public int getClientPort() {
    return clientPort;
  }

  public void setClientPort(int clientPort) {
    this.clientPort = clientPort;
  }

  public int getClientLocalPort() {
    return clientLocalPort;
  }

  public void setClientLocalPort(int clientLocalPort) {
    this.clientLocalPort = clientLocalPort;
  }

  public int getRemoteLocalPort() {
    return remoteLocalPort;
  }

  public void setRemoteLocalPort(int remoteLocalPort) {
    this.remoteLocalPort = remoteLocalPort;
  }

}
