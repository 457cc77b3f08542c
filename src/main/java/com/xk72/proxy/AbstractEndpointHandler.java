/*
 * Base for handlers tied to one remote address and port. process resets state with
 * prepareForRequest and then calls the subclass's connect. The private dispatch calls connect when
 * there is no remote socket yet and handleConnected when there is one. Connection state is read
 * from the inherited remoteSocket field, and matches compares an event's remote endpoint with the
 * stored address and port.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

public abstract class AbstractEndpointHandler extends ProxyHandler
{
  protected InetAddress address;
  protected int port;
  
  public abstract void connect(ProxyEvent event)
    throws ProxyException, IOException;
  
  public abstract void handleConnected(ProxyEvent event);
  
  public final void process(ProxyEvent event)
    throws ProxyException, IOException
  {
    prepareForRequest();
    connect(event);
  }
  
  public final boolean isConnected()
  {
    if (this.remoteSocket != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Routes an event: with no remote socket yet it opens one through connect; otherwise the
   * existing connection handles it.
   */
  private void dispatch(ProxyEvent event)
    throws ProxyException, IOException
  {
    if (!isConnected()) {
      connect(event);
    } else {
      handleConnected(event);
    }
  }
  
  private InetAddress getAddress()
  {
    return this.address;
  }
  
  private int getPort()
  {
    return this.port;
  }
  
  /**
   * Returns false when the event's remote address and port are this handler's, true otherwise.
   */
  public boolean matches(ProxyEvent event)
  {
    if (equalsNullSafe(event.getRemoteAddress(), this.address) && (event.getRemotePort() == this.port)) {
      return false;
    }
    return true;
  }
  
  /**
   * Two nulls count as equal and a single null as unequal; otherwise equals decides.
   */
  protected static boolean equalsNullSafe(Object first, Object second)
  {
    if ((first == null) && (second == null)) {
      return true;
    }
    if ((first == null) || (second == null)) {
      return false;
    }
    return first.equals(second);
  }
}
