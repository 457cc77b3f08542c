/*
 * Runs the configured reverse proxies: one ReverseProxyServer for each enabled rule that has a
 * source port and a destination host. start copies the rule's settings and the current global SSL
 * settings into each server, binds it, and keeps it in servers. servers is then the target of
 * every later setter, which pushes changed external proxy, SSL or throttling settings to each
 * running server. A rule that fails to bind shows an error dialog and is left out of the list, and
 * the remaining rules still start. start registers the session with the proxy manager after its
 * loop; stop unregisters it, then stops and clears every server.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ProxyComponent;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.proxy.reverse.ReverseProxyServer;
import com.xk72.proxy.server.SocketProxyServer;

import javax.swing.JOptionPane;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ReverseProxySession implements ProxyComponent {
  private ReverseProxiesTool tool;
  private List servers;

  ReverseProxySession(ReverseProxiesTool tool) {
    this.tool = tool;
    this.servers = new ArrayList();
  }

  public int getOrder() {
    return -1;
  }

  public boolean isAvailable() {
    return true;
  }

  public boolean isRunning() {
    return !servers.isEmpty();
  }

  public void start() {
    final List reverseProxies = tool.getProxyConfiguration().getReverseProxies();
    for (Iterator iterator = reverseProxies.iterator(); iterator.hasNext();) {
      ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy reverseProxy =
              (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) iterator.next();
      // No destination port is required: getDestPortOrDefault below supplies one when the rule has
      // none.
      if (reverseProxy != null && reverseProxy.isEnabled() && reverseProxy.getSourcePort() != null
              && reverseProxy.getDestHost() != null) {
        final ReverseProxyServer server = new ReverseProxyServer();
        server.setHost(reverseProxy.getDestHost());
        server.setPort(reverseProxy.getDestPortOrDefault());
        server.setRewriteRedirects(reverseProxy.isRewriteRedirects());
        server.setPreserveHost(reverseProxy.isPreserveHostHeader());
        // SSL decryption and certificate locations start from the global proxy configuration;
        // later changes reach running servers through setDecryptSSL and setSSLLocations.
        server.setSecure(tool.ctx.getConfiguration().getProxyConfiguration().isDecryptSSL());
        server.setCertificates((Collection) tool.ctx.getConfiguration().getProxyConfiguration().getSSLLocations().getLocationPatterns());
        server.setAccessControl(tool.ctx.getProxyManager());
        server.addListener(tool.ctx.getProxyManager().getProxyListeners());
        // Only binding is inside the try, so a server whose port can't be bound is dropped before
        // it reaches servers and no later call touches it.
        try {
          InetSocketAddress sourceAddress;
          // Without a source address the listener binds the port on the wildcard address.
          if (reverseProxy.getSourceAddress() != null)
            sourceAddress = new InetSocketAddress(reverseProxy.getSourceAddress(), reverseProxy.getSourcePort().intValue());
          else
            sourceAddress = new InetSocketAddress(reverseProxy.getSourcePort().intValue());
          server.listenOnAddress(sourceAddress);
          servers.add(server);
        } catch (IOException e) {
          ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to start reverse proxy rule:\n" + reverseProxy + "\n\n" + e.getMessage(),
                  "Reverse Proxies", JOptionPane.ERROR_MESSAGE);
          e.printStackTrace();
        }
      }
    }
    // Registration happens even when no rule produced a server.
    tool.ctx.getProxyManager().addProxyComponent(this);
  }

  public void stop() throws IOException {
    // The session is unregistered before its servers are stopped; the list is cleared afterward so
    // isRunning reports false.
    tool.ctx.getProxyManager().removeProxyComponent(this);
    for (int i = 0; i < servers.size(); i++) {
      SocketProxyServer server = (SocketProxyServer) servers.get(i);
      server.stop();
    }
    servers.clear();
  }

  /**
   * Each running server is reconfigured in place through ProxyManager.configureExternalProxy;
   * servers created by a later start read the global settings at that time instead.
   */
  public void applyExternalProxy(ExternalProxyConfiguration configuration) {
    for (int i = 0; i < servers.size(); i++) {
      SocketProxyServer server = (SocketProxyServer) servers.get(i);
      ProxyManager.configureExternalProxy(server, configuration);
    }
  }

  public void setDecryptSSL(boolean decryptSsl) {
    for (int i = 0; i < servers.size(); i++) {
      ReverseProxyServer server = (ReverseProxyServer) servers.get(i);
      server.setSecure(decryptSsl);
    }
  }

  public void setSSLLocations(Collection locations) {
    for (int i = 0; i < servers.size(); i++) {
      ReverseProxyServer server = (ReverseProxyServer) servers.get(i);
      server.setCertificates(locations);
    }
  }

  /**
   * A non-null configuration applies throttling and enables each server; null disables each one.
   */
  public void applyThrottling(ThrottlingConfiguration configuration) {
    if (configuration != null) {
      for (int i = 0; i < servers.size(); i++) {
        SocketProxyServer server = (SocketProxyServer) servers.get(i);
        ProxyManager.applyThrottling(server, configuration);
        server.setEnabled(true);
      }
    } else {
      for (int i = 0; i < servers.size(); i++) {
        SocketProxyServer server = (SocketProxyServer) servers.get(i);
        server.setEnabled(false);
      }
    }
  }

  public void setMaxConnections(int maxThreads) {
  }

  public void setEnabledFlag(boolean enabled) {
  }
}
