/*
 * Opens local listeners that forward traffic to other hosts, as configured by the tool's port
 * forwarding rules. start walks every rule, skips disabled or incomplete ones, and creates one
 * server per source port: a ConnectProxy for TCP or a DatagramForwardingProxyServer for UDP. Each
 * server gets the proxy manager as access control and its listeners, then goes into servers.
 * servers is the state shared by isRunning, stop and applyThrottling. start registers the session
 * with the proxy manager after its loop; stop unregisters it, then stops and forgets every server.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ProxyComponent;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.ConnectProxy;
import com.xk72.proxy.routing.RoutingControl;
import com.xk72.proxy.server.SocketProxyServer;

import javax.swing.JOptionPane;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class PortForwardingSession implements ProxyComponent {
  private PortForwardingTool tool;
  /**
   * Holds ConnectProxy and DatagramForwardingProxyServer instances together, so stop has to check
   * each one's type.
   */
  private List servers;

  PortForwardingSession(PortForwardingTool tool) {
    this.tool = tool;
    this.servers = new ArrayList();
  }

  public int getOrder() {
    return -1;
  }

  public boolean isAvailable() {
    return true;
  }

  /**
   * Running means at least one listener was bound, so a start in which every rule failed or was
   * skipped reports not running.
   */
  public boolean isRunning() {
    return !servers.isEmpty();
  }

  public void start() {
    final List portForwardings = tool.getPortForwardingConfiguration().getPortForwardings();
    for (Iterator iterator = portForwardings.iterator(); iterator.hasNext();) {
      PortForwardingTool$PortForwardingConfiguration$PortForwarding forwarding = (PortForwardingTool$PortForwardingConfiguration$PortForwarding) iterator.next();
      // A rule lacking a source port, destination host or destination port is skipped without a
      // message; a missing end port means a single-port rule.
      if (forwarding != null && forwarding.isEnabled() && forwarding.getSourcePort() != null && forwarding.getDestHost() != null
              && forwarding.getDestPort() != null) {
        try {
          final int sourceStartPort = forwarding.getSourcePort().intValue();
          int sourceEndPort = forwarding.getSourcePort().intValue();
          int destPort = forwarding.getDestPort().intValue();
          if (forwarding.getEndPort() != null)
            sourceEndPort = forwarding.getEndPort().intValue();
          // The span is capped at 128: start 8000 with end 8128 is accepted (129 listeners), but
          // end 8129 throws.
          if (sourceEndPort < sourceStartPort) throw new IllegalArgumentException("End port is less than start port");
          if (sourceStartPort + 128 < sourceEndPort)
            throw new IllegalArgumentException("Too many ports in start port to end port range");

          // a missing type means TCP; other types than TCP and UDP are skipped
          if (forwarding.getType() == null || forwarding.getType().equals("TCP")) {
            for (int sourcePort = sourceStartPort; sourcePort <= sourceEndPort; sourcePort++) {
              ConnectProxy server = new ConnectProxy();
              server.setHost(forwarding.getDestHost());
              // Ports map in step with the source range: source 8000-8002 with destination 9000
              // gives 8000→9000, 8001→9001, 8002→9002.
              server.setPort(destPort + (sourcePort - sourceStartPort));
              server.setAccessControl(tool.ctx.getProxyManager());
              server.addListener(tool.ctx.getProxyManager().getProxyListeners());
              InetSocketAddress sourceAddress;
              // Without a source address the socket binds the port on the wildcard address.
              if (forwarding.getSourceAddress() != null)
                sourceAddress = new InetSocketAddress(forwarding.getSourceAddress(), sourcePort);
              else
                sourceAddress = new InetSocketAddress(sourcePort);
              server.listenOnAddress(sourceAddress);
              servers.add(server);
            }
          } else if (forwarding.getType().equals("UDP")) {
            for (int sourcePort = sourceStartPort; sourcePort <= sourceEndPort; sourcePort++) {
              DatagramForwardingProxyServer server = new DatagramForwardingProxyServer();
              server.setTargetHost(forwarding.getDestHost());
              server.setTargetPort(destPort + (sourcePort - sourceStartPort));
              server.setAccessControl(tool.ctx.getProxyManager());
              server.addListener(tool.ctx.getProxyManager().getProxyListeners());
              InetSocketAddress sourceAddress;
              if (forwarding.getSourceAddress() != null)
                sourceAddress = new InetSocketAddress(forwarding.getSourceAddress(), sourcePort);
              else
                sourceAddress = new InetSocketAddress(sourcePort);
              server.bind(sourceAddress);
              servers.add(server);
            }
          }
        } catch (Exception e) {
          ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to start port forwarding rule:\n" + forwarding + "\n\n" + e.getMessage(),
                  "Port Forwarding", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    // The session is registered even when no server started.
    tool.ctx.getProxyManager().addProxyComponent(this);
  }

  public void stop() throws IOException {
    // Unregistering comes first, so the proxy manager stops addressing this session while its
    // servers are torn down.
    tool.ctx.getProxyManager().removeProxyComponent(this);
    for (int i = 0; i < servers.size(); i++) {
      Object server = servers.get(i);
      // UDP forwarders are not socket servers; both kinds have stop().
      if (server instanceof DatagramForwardingProxyServer) ((DatagramForwardingProxyServer) server).stop(); else ((SocketProxyServer) server).stop();
    }
    servers.clear();
  }

  /**
   * Forwarding servers take none of these proxy-wide settings, so this and the other empty methods
   * below ignore them.
   */
  public void applyExternalProxy(ExternalProxyConfiguration configuration) {
  }

  public void setDecryptSSL(boolean decryptSsl) {
  }

  public void setSSLLocations(Collection locations) {
  }

  /**
   * Every stored server is treated as a RoutingControl. A non-null configuration applies the
   * throttling and switches each server's routing control on; null switches it off.
   */
  public void applyThrottling(ThrottlingConfiguration configuration) {
    if (configuration != null) {
      for (int i = 0; i < servers.size(); i++) {
        RoutingControl server = (RoutingControl) servers.get(i);
        ProxyManager.applyThrottling(server, configuration);
        server.setEnabled(true);
      }
    } else {
      for (int i = 0; i < servers.size(); i++) {
        RoutingControl server = (RoutingControl) servers.get(i);
        server.setEnabled(false);
      }
    }
  }

  public void setMaxConnections(int maxThreads) {
  }

  public void setEnabledFlag(boolean enabled) {
  }
}
