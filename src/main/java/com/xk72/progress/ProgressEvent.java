package com.xk72.progress;

import java.util.EventObject;

/**
 * Progress of a task, sent by the task to a ProgressListener.
 */
public class ProgressEvent extends EventObject {
   /**
    * Carries only its source; amounts are passed next to it to the listener.
    */
   public ProgressEvent(Object source) {
      super(source);
   }
}
