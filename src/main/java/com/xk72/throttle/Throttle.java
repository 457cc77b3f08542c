package com.xk72.throttle;

/**
 * A throttle setting: bytes per second down and up, latency in milliseconds and MTU in bytes.
 */
public class Throttle extends RemoteConnection {
  /**
   * Only makes the constructor public. The values live in RemoteConnection.
   */
  public Throttle(int bytesPerSecondDown, int bytesPerSecondUp, int latency, int mtu) {
    super(bytesPerSecondDown, bytesPerSecondUp, latency, mtu);
  }
}
