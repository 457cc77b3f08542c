/*
 * Mirrors an enabled property change onto a label: each event's new value is unboxed and passed to
 * the label's setEnabled.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ComponentEnabledListener implements PropertyChangeListener {
  private EnableAwareJLabel label;
  
  ComponentEnabledListener(EnableAwareJLabel paramEnableAwareJLabel) {
    this.label = paramEnableAwareJLabel;
  }
  
  public final void propertyChange(PropertyChangeEvent paramPropertyChangeEvent) {
    // The cast expects the event to carry a non-null Boolean; any other new value throws here.
    boolean bool = ((Boolean)paramPropertyChangeEvent.getNewValue()).booleanValue();
    this.label.setEnabled(bool);
  }
}
