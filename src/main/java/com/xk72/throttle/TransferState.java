package com.xk72.throttle;

/**
 * The state of one direction of a throttled route: its rate, and when the line is next free.
 * Every connection using the route shares it, as they would share a real link.
 */
public final class TransferState {
  private final RemoteConnection config;
  private final boolean upstream;
  /**
   * These three fields are guarded by this object's monitor, which PacketThrottle synchronizes on.
   */
  long nextFree;
  long lastTransfer;
  long bytesTransferred;

  TransferState(RemoteConnection config, boolean upstream) {
    this.config = config;
    this.upstream = upstream;
  }

  boolean isEnabled() {
    return config.isEnabled();
  }

  int getBytesPerSecond() {
    return upstream ? config.getBytesPerSecondUp() : config.getBytesPerSecondDown();
  }

  int getLatency() {
    return config.getLatency();
  }

  int getMtu() {
    return config.getMtu();
  }
}
