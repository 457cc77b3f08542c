/*
 * Read-only view of a proxy's connection settings: an active flag, a host and port, an address
 * lookup that may throw UnknownHostException, optional username, password and domain for
 * authentication, and getMutable to obtain a writable form.
 */
package com.xk72.proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract interface ProxySettings
{
  public static final String PROTOCOL_HTTP = "http";
  public static final String PROTOCOL_HTTPS = "https";
  public static final String PROTOCOL_SOCKS = "socks";
  
  public abstract boolean isActive();
  
  public abstract String getHost();
  
  public abstract InetAddress getInetAddress()
    throws UnknownHostException;
  
  public abstract String getPassword();
  
  public abstract int getPort();
  
  public abstract boolean isRequiresAuthentication();
  
  public abstract String getDomain();
  
  public abstract String getUsername();
  
  public abstract MutableProxySettings getMutable();
}
