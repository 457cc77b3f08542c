/*
 * A contract for objects whose on/off flag can be read and changed.
 */
package com.xk72.charles.lib;

public interface Enableable {
  boolean isEnabled();

  void setEnabled(boolean enabled);
}
