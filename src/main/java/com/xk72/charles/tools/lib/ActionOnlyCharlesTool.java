package com.xk72.charles.tools.lib;

import com.xk72.charles.config.Configuration;

/**
 * Convenience class that provides an implementation of a tool that will never be
 * selected - intended to provide a way of invoking actions only.
 */
public abstract class ActionOnlyCharlesTool extends CharlesTool {
  public ActionOnlyCharlesTool(String name) {
    super(name);
  }

  /**
   * Never reports active, and activation requests are ignored.
   */
  public boolean isActive() {
    return false;
  }

  public void activate(boolean active) {
  }

  /**
   * No configuration is created, so getConfiguration stores and returns null for these tools.
   */
  protected Configuration newConfiguration() {
    return null;
  }


  public void update() {
  }
}
