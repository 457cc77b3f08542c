/*
 * Holds one intercepted transaction while a proxy thread waits on it, and records whether it
 * stopped a request (type 1) or a response (type 2). The object is also the monitor for that wait:
 * the filter waits on it until finished is set, and the GUI listeners set cancelled or aborted,
 * call finish and then notifyAll while holding it. finish also notifies registered
 * ChangeListeners, and that is how BreakpointsFrame learns to drop the breakpoint.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.Transaction;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This class represents a breakpoint
 */
public final class Breakpoint
{
  private static int TYPE_REQUEST = 1;
  private static int TYPE_RESPONSE = 2;

  /**
   * Created on the first addChangeListener call.
   */
  private transient EventListenerList listenerList;
  private transient ChangeEvent changeEvent;

  private Transaction transaction;
  private boolean finished;
  private boolean cancelled;
  private boolean aborted;
  private int type;

  /**
   * The ChangeListener class, found once through an array's component type and then reused as the
   * key in EventListenerList.
   */
  private static Class changeListenerClass;

  public Breakpoint(Transaction transaction, int type)
  {
    this.type = type;
    this.transaction = transaction;
  }

  /**
   * Synchronized on the same monitor the filter thread waits on.
   */
  public final synchronized void addChangeListener(ChangeListener listener)
  {
    if (listenerList == null)
    {
      listenerList = new EventListenerList();
    }

    listenerList.add(changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass, listener);
  }

  public final synchronized void removeChangeListener(ChangeListener listener)
  {
    if (listenerList != null)
    {
      listenerList.remove(changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass, listener);
    }
  }

  private void fireStateChanged()
  {
    Object[] listeners = listenerList.getListenerList();

    // EventListenerList keeps class and listener pairs in one flat array, so stepping back by two
    // visits the newest listener first. With two listeners the array has four slots, and i takes
    // the values 2 and then 0.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == (changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass))
      {
        // One event is reused for every notification because its source is always this breakpoint.
        if (changeEvent == null)
        {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  public final String toString()
  {
    return transaction != null ? transaction.toString() : "Unknown";
  }

  public final boolean isFinished()
  {
    return finished;
  }

  public final void finish(boolean success)
  {
    // Set before listeners run, so a listener that checks isFinished already sees true.
    this.finished = true;

    fireStateChanged();
  }

  public final Transaction getTransaction()
  {
    return transaction;
  }

  private void setTransaction(Transaction transaction)
  {
    this.transaction = transaction;
  }

  public final int getType()
  {
    return type;
  }

  private void setType(int type)
  {
    this.type = type;
  }

  public final boolean isCancelled()
  {
    return cancelled;
  }

  public final void setCancelled(boolean cancelled)
  {
    this.cancelled = true;
  }

  public final boolean isAborted()
  {
    return aborted;
  }

  public final void setAborted(boolean aborted)
  {
    this.aborted = true;
  }
}
