/*
 * Forwards a model event to the listener's child-removed callback, casting both the listener and
 * the event to the model types.
 */
package com.xk72.charles.model;

import com.xk72.lib.ListenerNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class ChildRemovedNotifier implements ListenerNotifier {

  public final void notifyListener(EventListener listener, EventObject e) {
    ((ModelListener) listener).modelChildRemoved((ModelEvent) e);
  }

}
