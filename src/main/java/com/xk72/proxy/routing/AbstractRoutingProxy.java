/*
 * Chooses a bandwidth config for each upstream connection: a route matching the target if there is
 * one, otherwise a shared default config. It keeps the default's enabled flag in step whenever
 * routes, enablement or the default config change.
 */
package com.xk72.proxy.routing;

import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.server.ThrottledProxy;
import com.xk72.throttle.RemoteConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public abstract class AbstractRoutingProxy extends ThrottledProxy {
  private List routes;
  private RemoteConnection defaultConfig = new RemoteConnection();

  public AbstractRoutingProxy() {
    defaultConfig.setEnabled(false);  // off by default
  }

  /** Returns the routing config matching the given remote host, or the default config if none matches.
   @param address may be null */
  protected final RemoteConnection selectUpstream(String protocol, InetAddress address, String host, int port) {
    // The host name is tried first, and the numeric address only when that fails and an address is
    // given; with no routes set, the default applies.
    if (routes != null) {
      RemoteConnection config;
      if ((config = lookupConfig(protocol, host, port)) == null) {
        if (address != null) {
          config = lookupConfig(protocol, address.getHostAddress(), port);
        }
      }
      return config != null ? config : defaultConfig;
    } else {
      return defaultConfig;
    }
  }

  protected final ProxyContext connectExternal(String protocol, String targetHost, int targetPort, ProxySettings psettings) throws IOException {
    // No address is passed, so only the target host name is matched against routes; the connection
    // itself goes to the address, host and port in psettings, throttled by the chosen config.
    RemoteConnection config = selectUpstream(protocol, null, targetHost, targetPort);
    return connectThrottled(psettings.getInetAddress(), psettings.getHost(), psettings.getPort(), config);
  }

  public final void setEnabled(boolean on) {
    super.setEnabled(on);
    updateDefaultConfig();
  }

  public final void setDefaultConfig(RemoteConnection config) {
    super.setDefaultConfig(config);
    updateDefaultConfig();
  }

  public final void setRoutes(List routes) {
    this.routes = routes;
    updateDefaultConfig();
  }

  /**
   * The default is enabled only when upstream is enabled and no routes are set; each setter calls
   * this so the flag stays consistent after any change.
   */
  private void updateDefaultConfig() {
    if (upstream != null && upstream.isEnabled()) {
      upstream.setDefaultConfig(defaultConfig);
      defaultConfig.setEnabled(routes == null);  // applies default limit if not routing
    } else {
      defaultConfig.setEnabled(false);  // always off unless explicitly enabled
    }
  }

  private RemoteConnection lookupConfig(String protocol, String host, int port) {
    Location location = new Location(protocol, host, port);
    return (RemoteConnection)CertificateMatcher.findMatch(location, routes);
  }
}
