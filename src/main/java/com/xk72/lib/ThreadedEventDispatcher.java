/*
 * Runs tasks one at a time, in the order they were queued, on a single daemon thread started by
 * the constructor. dispatch and post add to a shared list under this object's lock and notify that
 * thread. run waits on the same lock, removes the first task and runs it after releasing the lock.
 */
package com.xk72.lib;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Event dispatcher that uses a background thread.
 */
public final class ThreadedEventDispatcher implements EventDispatcher, Runnable {

   private Thread dispatchThread;
   private List pendingTasks = new ArrayList();

   /**
    * Creates a new dispatcher and starts its daemon dispatch thread.
    */
   public ThreadedEventDispatcher() {
      dispatchThread = new Thread(this, "SingleThreadedEventDispatcher");
      // As a daemon, this thread doesn't keep the JVM alive by itself.
      dispatchThread.setDaemon(true);
      dispatchThread.start();
   }

   public final void dispatch(EventObject event, ListenerNotifier notifier, List listeners) {
      // A null listener list drops the event and queues nothing.
      if (listeners == null) {
         return;
      }
      // The listener list is copied here, so additions or removals made after this call don't
      // change which listeners receive this event.
      EventDispatchTask task = new EventDispatchTask(event, notifier, new ArrayList(listeners));
      synchronized (this) {
         pendingTasks.add(task);
         notify();
      }
   }

   public final void post(Runnable task) {
      synchronized (this) {
         pendingTasks.add(task);
         notify();
      }
   }

   public final void run() {
      while (dispatchThread != null) {
         Runnable task;
         synchronized (this) {
            while (pendingTasks.isEmpty() && dispatchThread != null) {
               try {
                  wait();
               } catch (InterruptedException ignore) {
                  // ignored
               }
            }
            // The wait loop also ends when dispatchThread is null. In that case the list may still
            // be empty, so this check returns to the outer loop's test.
            if (pendingTasks.isEmpty()) {
               continue;
            }
            task = (Runnable) pendingTasks.remove(0);
         }
         try {
            // Runs outside the lock so post and dispatch don't block while a task executes. A
            // RuntimeException is printed and the loop continues, while any other Throwable
            // propagates out of run.
            task.run();
         } catch (RuntimeException e) {
            System.err.println("RuntimeException in EventDispatcher for " + task + ": " + e);
            e.printStackTrace();
         }
      }
   }
}
