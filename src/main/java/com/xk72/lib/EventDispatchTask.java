/*
 * Runnable that hands one event to each listener in a list, in list order, by calling the notifier
 * once per listener. ThreadedEventDispatcher builds one per dispatched event and runs it on its
 * own thread.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventDispatchTask implements Runnable {
   private EventObject event;
   private ListenerNotifier notifier;
   private List listeners;

   public EventDispatchTask(EventObject event, ListenerNotifier notifier, List listeners) {
      this.event = event;
      this.notifier = notifier;
      this.listeners = listeners;
   }

   public final void run() {
      List _listeners = listeners;
      EventObject _event = event;
      ListenerNotifier _notifier = notifier;
      // The size is read once, before the loop. ThreadedEventDispatcher passes a copied list, so
      // later changes to the caller's list can't affect this loop.
      for (int i = 0, size = _listeners.size(); i < size; i++) {
         EventListener listener = (EventListener) _listeners.get(i);
         _notifier.notifyListener(listener, _event);
      }
   }

   public final String toString() {
      return "event from " + event.getSource();
   }
}
