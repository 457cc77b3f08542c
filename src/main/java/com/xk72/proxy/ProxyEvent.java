/*
 * Records one proxied transaction as it passes through the server. It holds the client and remote
 * endpoints, the request target split into method, protocol, host, port, path and query, the
 * request and response headers and sizes, timings, a progress status and free-form attributes.
 * file is derived from path and query by updateFile, which each of their setters calls. Ports use
 * -1 for unset, and getPortOrDefault falls back to defaultPort. Equality is by identity and clone
 * is shallow, so copies share headers, attributes and buffers.
 */
package com.xk72.proxy;

import com.xk72.net.Location;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyEvent
  extends EventObject
  implements Cloneable
{
  /**
   * Stage codes ascend from 0 to 90 in the order declared; setStatus stores any int without
   * checking it against them.
   */
  public static final int STATUS_BEFORE = 0;
  public static final int STATUS_RECEIVED_REQUEST_FIRST_LINE = 5;
  public static final int STATUS_RECEIVED_REQUEST_URL = 10;
  public static final int STATUS_RECEIVED_REQUEST_HEADER = 20;
  public static final int STATUS_RECEIVING_REQUEST_BODY = 30;
  public static final int STATUS_RECEIVED_REQUEST_BODY = 40;
  public static final int STATUS_RECEIVED_RESPONSE_HEADER = 50;
  public static final int STATUS_RECEIVING_RESPONSE_BODY = 60;
  public static final int STATUS_RECEIVED_RESPONSE_BODY = 70;
  public static final int STATUS_COMPLETE = 80;
  public static final int STATUS_EXCEPTION = 90;
  private long startTime;
  private long endTime;
  private long requestTime;
  private long responseTime;
  private Fields requestHeader;
  private long requestSize;
  private int requestHeaderSize;
  private Fields responseHeader;
  private int responseHeaderSize;
  private long responseSize;
  private String host;
  private int port = -1;
  private String path;
  private String file;
  private String query;
  private String method;
  private String protocol;
  private Exception exception;
  private InetAddress clientAddress;
  private InetAddress clientLocalAddress;
  private int clientPort;
  private int clientLocalPort;
  private int remotePort;
  private int remoteLocalPort;
  private String protocolVersion;
  private InetAddress remoteAddress;
  /**
   * Read by getPortOrDefault when port is -1, and copied across events by initWithTransaction.
   */
  private int defaultPort = -1;
  private byte[] receivingBuffer;
  private int receivingBufferLength;
  /**
   * Each value is either a single object or, after a second addToListAttribute on the same key, an
   * ArrayList.
   */
  private Map attributes = new HashMap();
  private int status;
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  private boolean wantResponseBodyDecoded;
  private boolean bufferResponseBody;
  private boolean bufferRequestBody;
  public static final String NOTES_ATTRIBUTE = "com.xk72.charles.NOTES";
  
  public ProxyEvent(ProxyServer server)
  {
    super(server);
  }
  
  /**
   * Copies the accepted client socket's peer and local endpoints and leaves the remote-side fields
   * as they are.
   */
  public void initWithClientSocket(Socket socket)
  {
    setClientAddress(socket.getInetAddress());
    setClientPort(socket.getPort());
    setClientLocalAddress(socket.getLocalAddress());
    setClientLocalPort(socket.getLocalPort());
  }
  
  /**
   * Carries over only the client endpoints and default port from an earlier event; request,
   * response and remote fields are left unset.
   */
  public void initWithTransaction(ProxyEvent event)
  {
    setClientAddress(event.getClientAddress());
    setClientPort(event.getClientPort());
    setClientLocalAddress(event.getClientLocalAddress());
    setClientLocalPort(event.getClientLocalPort());
    setDefaultPort(event.getDefaultPort());
  }
  
  /**
   * Identity comparison only, so two events with identical fields are unequal.
   */
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    return false;
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    if (this.method != null)
    {
      buffer.append(this.method);
      buffer.append(" ");
    }
    if (this.protocol != null)
    {
      buffer.append(this.protocol);
      buffer.append("://");
    }
    buffer.append(this.host);
    if (this.port != -1)
    {
      buffer.append(":");
      buffer.append(this.port);
    }
    if (this.file != null) {
      buffer.append(this.file);
    }
    return buffer.toString();
  }
  
  public URL toURL()
    throws MalformedURLException
  {
    // A port of -1 makes URL use the protocol's default port; a null file becomes an empty string.
    return new URL(this.protocol, this.host, this.port, this.file != null ? this.file : "");
  }
  
  public Location toLocation()
  {
    // Passes path and query separately and resolves the port through getPortOrDefault.
    return new Location(this.protocol, this.host, getPortOrDefault(), this.path, this.query);
  }
  
  public Object clone()
  {
    try
    {
      // Object.clone copies fields one level deep, so the attributes map, the header Fields and
      // the receiving buffer are shared with the copy. Since the class implements Cloneable, the
      // catch only converts the checked exception into an unchecked one.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException("ProxyTransactionEvent could not clone itself: " + e);
    }
  }
  
  public int getPortOrDefault()
  {
    int i;
    if ((i = getPort()) != -1) {
      return i;
    }
    return getDefaultPort();
  }
  
  public long getStartTime()
  {
    return this.startTime;
  }
  
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }
  
  public long getEndTime()
  {
    return this.endTime;
  }
  
  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
  
  /**
   * 0 means no end time yet, so an end time that is already set is kept.
   */
  public void setTransactionEndIfUnset(long endTime)
  {
    if (this.endTime == 0L) {
      this.endTime = endTime;
    }
  }
  
  public long getRequestTime()
  {
    return this.requestTime;
  }
  
  public void setRequestTime(long requestTime)
  {
    this.requestTime = requestTime;
  }
  
  public long getResponseTime()
  {
    return this.responseTime;
  }
  
  public void setResponseTime(long responseTime)
  {
    this.responseTime = responseTime;
  }
  
  public Fields getRequestHeader()
  {
    return this.requestHeader;
  }
  
  public void setRequestHeader(Fields requestHeader)
  {
    this.requestHeader = requestHeader;
  }
  
  public Fields getResponseHeader()
  {
    return this.responseHeader;
  }
  
  public void setResponseHeader(Fields responseHeader)
  {
    this.responseHeader = responseHeader;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public void setHost(String host)
  {
    this.host = host;
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public void setPort(int port)
  {
    this.port = port;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void setPath(String path)
  {
    this.path = path;
    updateFile();
  }
  
  /**
   * Rebuilds file from path and query: "/a" with "b=1" gives "/a?b=1", a null path with query "q"
   * gives "?q", and both null give null.
   */
  private void updateFile()
  {
    if (this.path != null)
    {
      if (this.query != null)
      {
        this.file = (this.path + "?" + this.query);
        return;
      }
      this.file = this.path;
      return;
    }
    if (this.query != null)
    {
      this.file = ("?" + this.query);
      return;
    }
    this.file = null;
  }
  
  public String getFile()
  {
    return this.file;
  }
  
  public void setFile(String file)
  {
    int i;
    if (file != null)
    {
      // Splits at the first '?', so "/a?b?c" sets path "/a" and query "b?c". A trailing '?' leaves
      // an empty, non-null query.
      if ((i = file.indexOf('?')) != -1)
      {
        this.path = file.substring(0, i);
        this.query = file.substring(i + 1);
      }
      else
      {
        this.path = file;
        this.query = null;
      }
    }
    else
    {
      this.path = null;
      this.query = null;
    }
    updateFile();
  }
  
  public String getQuery()
  {
    return this.query;
  }
  
  public void setQuery(String query)
  {
    this.query = query;
    updateFile();
  }
  
  public String getMethod()
  {
    return this.method;
  }
  
  public void setMethod(String method)
  {
    this.method = method;
  }
  
  public String getProtocol()
  {
    return this.protocol;
  }
  
  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }
  
  public Exception getException()
  {
    return this.exception;
  }
  
  public void setException(Exception exception)
  {
    this.exception = exception;
  }
  
  public InetAddress getClientAddress()
  {
    return this.clientAddress;
  }
  
  public void setClientAddress(InetAddress clientAddress)
  {
    this.clientAddress = clientAddress;
  }
  
  public String getProtocolVersion()
  {
    return this.protocolVersion;
  }
  
  public void setProtocolVersion(String protocolVersion)
  {
    this.protocolVersion = protocolVersion;
  }
  
  public InetAddress getRemoteAddress()
  {
    return this.remoteAddress;
  }
  
  public void setRemoteAddress(InetAddress remoteAddress)
  {
    this.remoteAddress = remoteAddress;
  }
  
  public int getDefaultPort()
  {
    return this.defaultPort;
  }
  
  public void setDefaultPort(int defaultPort)
  {
    this.defaultPort = defaultPort;
  }
  
  public long getRequestSize()
  {
    return this.requestSize;
  }
  
  public void setRequestSize(long requestSize)
  {
    this.requestSize = requestSize;
  }
  
  public long getResponseSize()
  {
    return this.responseSize;
  }
  
  public void setResponseSize(long responseSize)
  {
    this.responseSize = responseSize;
  }
  
  public byte[] getReceivingBuffer()
  {
    return this.receivingBuffer;
  }
  
  public void setReceivingBuffer(byte[] receivingBuffer)
  {
    this.receivingBuffer = receivingBuffer;
  }
  
  public int getReceivingBufferLength()
  {
    return this.receivingBufferLength;
  }
  
  public void setReceivingBufferLength(int receivingBufferLength)
  {
    this.receivingBufferLength = receivingBufferLength;
  }
  
  public Object getAttribute(Object key)
  {
    return this.attributes.get(key);
  }
  
  public void setAttribute(Object key, Object value)
  {
    this.attributes.put(key, value);
  }
  
  public void removeAttribute(Object key)
  {
    this.attributes.remove(key);
  }
  
  /**
   * Returns the stored list itself when there is one, wraps a single value in an immutable
   * singleton list, and returns null when the key is absent.
   */
  public List getListAttribute(Object key)
  {
    Object attribute;
    if ((attribute = getAttribute(key)) != null) {
      if ((attribute instanceof List)) {
        return (List)attribute;
      }
      return Collections.singletonList(attribute);
    }
    return null;
  }
  
  public void addToListAttribute(Object key, Object value)
  {
    // The first value is stored bare, and a second value replaces it with a new ArrayList holding
    // both. A value that is already a List has the new value added to it directly.
    Object attribute;
    if ((attribute = getAttribute(key)) != null)
    {
      if ((attribute instanceof List))
      {
        ((List)attribute).add(value);
      }
      else
      {
        List list;
        (list = new ArrayList()).add(attribute);
        list.add(value);
        setAttribute(key, list);
      }
    }
    else {
      setAttribute(key, value);
    }
  }
  
  public int getResponseHeaderSize()
  {
    return this.responseHeaderSize;
  }
  
  public void setResponseHeaderSize(int responseHeaderSize)
  {
    this.responseHeaderSize = responseHeaderSize;
  }
  
  public int getRequestHeaderSize()
  {
    return this.requestHeaderSize;
  }
  
  public void setRequestHeaderSize(int requestHeaderSize)
  {
    this.requestHeaderSize = requestHeaderSize;
  }
  
  public int getStatus()
  {
    return this.status;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
  
  public boolean isRequestBodyDecoded()
  {
    return this.requestBodyDecoded;
  }
  
  public void setRequestBodyDecoded(boolean requestBodyDecoded)
  {
    this.requestBodyDecoded = requestBodyDecoded;
  }
  
  public boolean isResponseBodyDecoded()
  {
    return this.responseBodyDecoded;
  }
  
  public void setResponseBodyDecoded(boolean responseBodyDecoded)
  {
    this.responseBodyDecoded = responseBodyDecoded;
  }
  
  public boolean isWantResponseBodyDecoded()
  {
    return this.wantResponseBodyDecoded;
  }
  
  /**
   * One-way flag: this class offers no way to clear it. The same holds for the two buffer flags
   * below.
   */
  public void setWantResponseBodyDecoded()
  {
    this.wantResponseBodyDecoded = true;
  }
  
  public boolean isBufferResponseBody()
  {
    return this.bufferResponseBody;
  }
  
  public void setBufferResponseBody()
  {
    this.bufferResponseBody = true;
  }
  
  public boolean isBufferRequestBody()
  {
    return this.bufferRequestBody;
  }
  
  public void setBufferRequestBody()
  {
    this.bufferRequestBody = true;
  }
  
  public int getClientPort()
  {
    return this.clientPort;
  }
  
  public void setClientPort(int clientPort)
  {
    this.clientPort = clientPort;
  }
  
  public int getRemotePort()
  {
    return this.remotePort;
  }
  
  public void setRemotePort(int remotePort)
  {
    this.remotePort = remotePort;
  }
  
  public InetAddress getClientLocalAddress()
  {
    return this.clientLocalAddress;
  }
  
  public void setClientLocalAddress(InetAddress clientLocalAddress)
  {
    this.clientLocalAddress = clientLocalAddress;
  }
  
  public int getClientLocalPort()
  {
    return this.clientLocalPort;
  }
  
  public void setClientLocalPort(int clientLocalPort)
  {
    this.clientLocalPort = clientLocalPort;
  }
  
  public int getRemoteLocalPort()
  {
    return this.remoteLocalPort;
  }
  
  public void setRemoteLocalPort(int remoteLocalPort)
  {
    this.remoteLocalPort = remoteLocalPort;
  }
}
