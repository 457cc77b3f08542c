/*
 * One reverse proxy entry: a local listen port with an optional listen address, a remote host and
 * port, two redirect and host-header options, and an enabled flag. New entries start enabled, with
 * redirect rewriting on and host-header preservation off. Ports are nullable Integers so that an
 * unset port can be told apart from a set one, and getDestPortOrDefault falls back to port 80 when
 * none is stored.
 */
package com.xk72.charles.tools;

import com.xk72.charles.lib.Enableable;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;

public class ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy implements Enableable, Serializable, Cloneable
{
  private static final int DEFAULT_PORT = 80;

  private Integer sourcePort;
  private Integer destPort;
  private String destHost;
  private String sourceAddress;
  private boolean rewriteRedirects = true;
  private boolean preserveHostHeader = false;
  private boolean enabled = true;

  public ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy clone()
  {
    try
    {
      // A shallow copy is enough because every field holds an Integer, a String or a boolean, all
      // of which are immutable.
      return (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  public void setAvailableSourcePort()
  {
    try
    {
      // Port 0 asks the operating system for any free port, and the socket is closed right after
      // its number is read so the proxy can bind that port later. If opening fails, the stack
      // trace is printed and sourcePort keeps its old value.
      ServerSocket ss = new ServerSocket(0);
      setSourcePort(new Integer(ss.getLocalPort()));
      ss.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void setDefaultDestPort()
  {
    setDestPort(new Integer(DEFAULT_PORT));
  }

  public int getDestPortOrDefault()
  {
    // Unboxes the stored port, so null gives 80 and 8443 gives 8443.
    return (destPort != null) ? destPort : DEFAULT_PORT;
  }

  public String getDestHost()
  {
    return destHost;
  }
  public void setDestHost(String destHost)
  {
    this.destHost = destHost;
  }
  public Integer getDestPort()
  {
    return destPort;
  }
  public void setDestPort(Integer destPort)
  {
    this.destPort = destPort;
  }
  public Integer getSourcePort()
  {
    return sourcePort;
  }
  public void setSourcePort(Integer sourcePort)
  {
    this.sourcePort = sourcePort;
  }
  public boolean isRewriteRedirects()
  {
    return rewriteRedirects;
  }
  public void setRewriteRedirects(boolean rewriteRedirects)
  {
    this.rewriteRedirects = rewriteRedirects;
  }
  public void setDontRewriteHostHeader(boolean dontRewriteHostHeader)
  {
    // Sets both options to the same given value.
    setPreserveHostHeader(dontRewriteHostHeader);
    setRewriteRedirects(dontRewriteHostHeader);
  }

  public boolean isPreserveHostHeader()
  {
    return preserveHostHeader;
  }

  public void setPreserveHostHeader(boolean preserveHostHeader)
  {
    this.preserveHostHeader = preserveHostHeader;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
  public void setEnabled(boolean _enabled)
  {
    enabled = _enabled;
  }

  public String getSourceAddress()
  {
    return sourceAddress;
  }

  public void setSourceAddress(String listenAddress)
  {
    this.sourceAddress = listenAddress;
  }
  
  public String toString()
  {
    // Builds "address:localPort:host:remotePort" and leaves a part empty when its field is null.
    // For example, no address, port 8080, host localhost and no remote port give
    // ":8080:localhost:".
    StringBuffer sb = new StringBuffer();
    if (sourceAddress != null)
    {
      sb.append(sourceAddress);
    }
    sb.append(':');
    if (sourcePort != null)
      sb.append(sourcePort);
    sb.append(':');
    if (destHost != null)
      sb.append(destHost);
    sb.append(':');
    if (destPort != null)
      sb.append(destPort);
    return sb.toString();
  }
}
