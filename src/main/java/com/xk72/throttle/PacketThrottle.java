package com.xk72.throttle;

/**
 * Limits transfers to the bandwidth of their route by spacing them out in time, and adds the
 * route's latency. Does nothing while disabled, or for a route that is disabled.
 */
public class PacketThrottle implements BandwidthLimiter {
  /**
   * Volatile because it is set from another thread than the ones that throttle.
   */
  private volatile boolean enabled;

  public void release() {
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private boolean isActive(TransferState state) {
    return enabled && state != null && state.isEnabled();
  }

  /**
   * Each call reserves time on the shared line and then sleeps until that time ends. For example,
   * at 1000 B/s, 500 bytes on a line busy until now+200 ms gives done = now+700, so the call
   * sleeps 700 ms.
   */
  public void throttle(int bytes, TransferState state) {
    if (!isActive(state))
      return;
    int rate = state.getBytesPerSecond();
    // A rate of 0 or less means no bandwidth limit.
    if (rate <= 0)
      return;
    long now = System.currentTimeMillis();
    long done;
    synchronized (state) {
      long start = Math.max(now, state.nextFree);
      // The 1000L keeps bytes * 1000 from overflowing an int.
      done = start + (bytes * 1000L) / rate;
      state.nextFree = done;
    }
    // Sleeps outside the lock so other connections on the route can reserve their slots meanwhile.
    sleep(done - now);
  }

  public void delay(TransferState state) {
    if (!isActive(state))
      return;
    sleep(state.getLatency());
  }

  /**
   * Counts bytes even while throttling is off. Only a null state is skipped.
   */
  public void recordTransfer(int bytes, long time, TransferState state) {
    if (state == null)
      return;
    synchronized (state) {
      state.bytesTransferred += bytes;
      state.lastTransfer = time;
    }
  }

  /**
   * The largest piece to pass at once on the route, or 0 for no limit.
   */
  public int getChunkSize(TransferState state) {
    if (!isActive(state))
      return 0;
    return state.getMtu();
  }

  private static void sleep(long millis) {
    if (millis <= 0)
      return;
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Ends the wait early and restores the flag so the caller can see the interrupt.
      Thread.currentThread().interrupt();
    }
  }
}
