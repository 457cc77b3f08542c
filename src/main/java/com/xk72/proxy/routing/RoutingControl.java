package com.xk72.proxy.routing;

import com.xk72.proxy.ProxyServer;
import com.xk72.throttle.RemoteConnection;

/** RoutingControl is implemented by proxies that can apply bandwidth limiting through a default config. */
public interface RoutingControl extends ProxyServer {
  /**
   * The datagram implementation returns null until a config is set.
   */
  RemoteConnection getDefaultConfig();

  void setDefaultConfig(RemoteConnection defaultConfig);

  boolean isEnabled();

  void setEnabled(boolean enabled);
}
