package com.xk72.throttle;

/**
 * The throttling applied to connections on one route: bandwidth each way, latency and MTU, with
 * the transfer state of each direction.
 */
public class RemoteConnection {
  /**
   * A new route starts enabled. With the default constructor, rates, latency and MTU are 0, which
   * means no bandwidth limit, no delay and no chunking.
   */
  private boolean enabled = true;
  private int bytesPerSecondDown;
  private int bytesPerSecondUp;
  private int latency;
  private int mtu;
  /**
   * Each state reads this object's values when it is used, so later changes apply at once. The
   * request state is upstream and uses bytesPerSecondUp.
   */
  private final TransferState requestState = new TransferState(this, true);
  private final TransferState responseState = new TransferState(this, false);

  public RemoteConnection() {
  }

  protected RemoteConnection(int bytesPerSecondDown, int bytesPerSecondUp, int latency, int mtu) {
    this.bytesPerSecondDown = bytesPerSecondDown;
    this.bytesPerSecondUp = bytesPerSecondUp;
    this.latency = latency;
    this.mtu = mtu;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Makes the given configuration carry this one's rates, latency and MTU; its enabled state is
   * left to the caller.
   */
  public void setDefaultConfig(RemoteConnection config) {
    // Copies from this object into the argument, not the other way.
    config.bytesPerSecondDown = bytesPerSecondDown;
    config.bytesPerSecondUp = bytesPerSecondUp;
    config.latency = latency;
    config.mtu = mtu;
  }

  public int getBytesPerSecondDown() {
    return bytesPerSecondDown;
  }

  public int getBytesPerSecondUp() {
    return bytesPerSecondUp;
  }

  public int getLatency() {
    return latency;
  }

  public int getMtu() {
    return mtu;
  }

  /**
   * State of the client to server direction.
   */
  public TransferState getRequestState() {
    return requestState;
  }

  /**
   * State of the server to client direction.
   */
  public TransferState getResponseState() {
    return responseState;
  }
}
