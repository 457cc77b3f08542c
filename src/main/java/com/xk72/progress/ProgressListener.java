package com.xk72.progress;

/**
 * Follows the progress of a task, and can ask it to stop.
 */
public interface ProgressListener {
   /**
    * Lets the listener change the total the task reports progress against.
    */
   int adjust(int value, ProgressEvent event);

   void started(ProgressEvent event);

   /**
    * The task polls this; setCancelled is how a listener asks it to stop.
    */
   boolean isCancelled();

   void setCancelled(boolean cancelled);

   void progressed(int value, long amount, ProgressEvent event);

   void finished();
}
