package com.xk72.throttle;

/**
 * Holds transfers back to the rate and latency of their route.
 */
public interface BandwidthLimiter {
  void release();

  void setEnabled(boolean enabled);

  /**
   * Waits until the given number of bytes may pass at the route's rate.
   */
  void throttle(int bytes, TransferState state);

  /**
   * Waits for the route's latency.
   */
  void delay(TransferState state);

  /**
   * Callers pass the time as System.currentTimeMillis. PacketThrottle ignores a null state.
   */
  void recordTransfer(int bytes, long time, TransferState state);
}
