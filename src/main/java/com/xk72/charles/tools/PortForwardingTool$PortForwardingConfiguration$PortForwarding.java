/*
 * Bean for one forwarding rule, with boxed ports so that an unset port is null instead of 0. The
 * rule is enabled when created. clone() is shallow, which still gives an independent copy because
 * each field is a String, an immutable Integer or a boolean.
 */
package com.xk72.charles.tools;

import com.xk72.charles.lib.Enableable;

import java.io.Serializable;

/**
 * One rule: the local port (or range up to endPort) and the host and port it forwards to, over TCP
 * (the default) or UDP.
 */
public class PortForwardingTool$PortForwardingConfiguration$PortForwarding implements Enableable, Serializable, Cloneable {
  private String type;
  /**
   * Null means no specific listen address. The form stores null instead of an empty string.
   */
  private String sourceAddress;
  private Integer sourcePort;
  private Integer endPort;
  private String destHost;
  private Integer destPort;
  private boolean enabled = true;

  public PortForwardingTool$PortForwardingConfiguration$PortForwarding clone() {
    try {
      return (PortForwardingTool$PortForwardingConfiguration$PortForwarding) super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot be reached, since the class implements Cloneable. The null keeps the checked
      // exception out of the signature.
      return null;
    }
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getSourceAddress() {
    return sourceAddress;
  }

  public void setSourceAddress(String sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public Integer getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(Integer sourcePort) {
    this.sourcePort = sourcePort;
  }

  public Integer getEndPort() {
    return endPort;
  }

  public void setEndPort(Integer endPort) {
    this.endPort = endPort;
  }

  public String getDestHost() {
    return destHost;
  }

  public void setDestHost(String destHost) {
    this.destHost = destHost;
  }

  public Integer getDestPort() {
    return destPort;
  }

  public void setDestPort(Integer destPort) {
    this.destPort = destPort;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String toString() {
    return (type != null ? type : "TCP") + " " + (sourceAddress != null ? sourceAddress + ":" : "") + sourcePort + (endPort != null ? "-" + endPort : "")
        + " -> " + destHost + ":" + destPort;
  }
}
