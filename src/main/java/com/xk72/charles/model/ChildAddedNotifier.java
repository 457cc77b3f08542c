package com.xk72.charles.model;

import com.xk72.lib.EventFirer;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Passes each event to the listener's modelChildAdded; the listener must be a ModelListener.
 */
final class ChildAddedNotifier implements EventFirer {

  public final void fire(EventListener listener, EventObject e) {
    ((ModelListener) listener).modelChildAdded((ModelEvent) e);
  }

}
