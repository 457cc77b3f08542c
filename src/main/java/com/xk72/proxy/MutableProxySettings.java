/*
 * Writable counterpart of ProxySettings, adding setters for the active flag, host, port, username,
 * password, domain and authentication requirement.
 */
package com.xk72.proxy;

public abstract interface MutableProxySettings
  extends ProxySettings
{
  public abstract void setActive(boolean active);
  
  public abstract void setHost(String host);
  
  public abstract void setPassword(String password);
  
  public abstract void setPort(int port);
  
  public abstract void setRequiresAuthentication(boolean requiresAuthentication);
  
  public abstract void setUsername(String username);
  
  public abstract void setDomain(String domain);
}
