/*
 * Holds the saved on/off flag and rule list for Port Forwarding. The flag records whether forwards
 * should run, and PortForwardingTool.update acts on it. A new configuration is off and has no
 * rules.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Port Forwarding settings: whether it runs, and the list of PortForwardingTool$PortForwardingConfiguration$PortForwarding.
 */
public class PortForwardingTool$PortForwardingConfiguration extends AbstractConfiguration {
  private boolean active;
  private List portForwardings = new ArrayList();

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public List getPortForwardings() {
    return portForwardings;
  }

  public void setPortForwardings(List portForwardings) {
    this.portForwardings = portForwardings;
  }
}
