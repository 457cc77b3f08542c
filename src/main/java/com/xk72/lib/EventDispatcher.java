package com.xk72.lib;

import java.util.EventObject;
import java.util.List;

/**
 * Delivers events and tasks to listeners, possibly on another thread.
 */
public interface EventDispatcher {
   /**
    * Queues a task to be run by the dispatcher.
    */
   public void post(Runnable runnable);

   /**
    * Dispatches an event to all listeners.
    * 
    * @param event the event to deliver to listeners
    * @param notifier callback which will actually perform the delivery
    * @param listeners a List of all listener objects which are to receive
    *           notification of the event
    */
   public void dispatch(EventObject event, ListenerNotifier notifier, List listeners);
}
